/*
 * Runs a five-star rating dialog whose layout depends on SdkPrefs.isQuizAppPackage and whose
 * title, reply and button texts come from SdkPrefs.getRemoteString with "appName" replaced by the
 * app_name string. Tapping a star calls setStars, which fills the stars up to the tapped one, maps
 * the count to a level through levelFor, and from that level picks the picture, reply and button
 * texts. The positive button closes the dialog and calls openAppStore only at level 3, otherwise
 * openFeedback; the negative and close buttons just close it. onCreate installs the inflated view
 * in a full-screen transparent window.
 */
package app.fennetia.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.LayoutIds;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.animation.AnimationHelper;
import app.fennetia.sdk.click.DebouncedClickListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class PromoDialog extends InvitationDialog {
    /**
     * Zero until a star is tapped; levelFor maps 0 to level 0.
     */
    private int stars;
    private View dialogView;
    /**
     * The reply, button, picture and title views are null-checked at each use, so a layout may
     * leave them out.
     */
    private final TextView replyView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final ImageView closeButton;
    private final ImageView pictureView;
    private final TextView titleView;
    private final ArrayList<ImageView> starViews;

    public int getStars() {
        return stars;
    }

    public PromoDialog(Context context) {
        super(context);

        // Inflated with no parent, so the layout root's layout_ attributes are ignored.
        dialogView = SdkPrefs.isQuizAppPackage(context) ?
                getLayoutInflater().inflate(LayoutIds.dialogRatingQuiz, null) :
                getLayoutInflater().inflate(LayoutIds.dialogRating, null);

        replyView = dialogView.findViewById(ViewIds.uiDialogReply);
        positiveButton = dialogView.findViewById(ViewIds.uiDialogPositiveButton);
        negativeButton = dialogView.findViewById(ViewIds.uiDialogNegativeButton);
        closeButton = dialogView.findViewById(ViewIds.uiDialogClose);
        pictureView = dialogView.findViewById(ViewIds.uiDialogPicture);
        titleView = dialogView.findViewById(ViewIds.uiDialogTitle);

        // Star views in order, index 0 first; this order decides which ones setStars fills.
        ImageView[] arr = new ImageView[5];
        arr[0] = dialogView.findViewById(ViewIds.uiDialogStar0);
        arr[1] = dialogView.findViewById(ViewIds.uiDialogStar1);
        arr[2] = dialogView.findViewById(ViewIds.uiDialogStar2);
        arr[3] = dialogView.findViewById(ViewIds.uiDialogStar3);
        arr[4] = dialogView.findViewById(ViewIds.uiDialogStar4);

        starViews = CollectionsKt.arrayListOf(arr);
        setDialogView(dialogView);

        int s = starViews.size();
        for(int i = 0; i < s; i++)
        {
            // Captured as final for the listener; tapping star i selects i + 1 stars, so the first
            // star gives 1.
            final int starIndex = i;

            ViewUtils.setClickListener(starViews.get(i), new View.OnClickListener()
            {
                private final void onClick()
                {
                    selectStars(PromoDialog.this, starIndex +1);
                }

                @Override
                public final void onClick(View it)
                {
                    onClick();
                }
            });
        }
        ViewUtils.setClickListener(closeButton, new View.OnClickListener()
        {
            private final void onClick()
            {
                closeDialog();
            }

            @Override
            public final void onClick(View it)
            {
                onClick();
            }
        });

        if(titleView != null)
        {
            titleView.setText(HtmlCompat.fromHtml(titleText(), HtmlCompat.FROM_HTML_MODE_COMPACT));
        }
        if (replyView != null)
        {
            // Uses the initial count of 0, so the origin reply text shows before any tap.
            replyView.setText(HtmlCompat.fromHtml(replyText(getStars()), HtmlCompat.FROM_HTML_MODE_COMPACT));
        }

        if (pictureView != null)
        {
            // Loads the default picture now, then after layout prefetches the 1, 3 and 5 star
            // pictures into Picasso's cache; in both layouts these counts map to levels 1, 2 and
            // 3, covering every picture a tap can show.
            Picasso.get().load(drawableForStars(stars)).into(pictureView);
            pictureView.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    Picasso.get().load(PromoDialog.getDrawableForStars(PromoDialog.this, 1)).fetch();
                    Picasso.get().load(PromoDialog.getDrawableForStars(PromoDialog.this, 3)).fetch();
                    Picasso.get().load(PromoDialog.getDrawableForStars(PromoDialog.this, 5)).fetch();
                }
            });
        }
    }

    /**
     * Static bridges through which the anonymous listeners reach private members.
     */
    public static final int getDrawableForStars(PromoDialog dialog, int stars)
    {
        return dialog.drawableForStars(stars);
    }

    public static final int getStarsOf(PromoDialog dialog)
    {
        return dialog.stars;
    }

    public static final int getLevelFor(PromoDialog dialog, int stars)
    {
        return dialog.levelFor(stars);
    }

    public static final void selectStars(PromoDialog dialog, int starCount)
    {
        dialog.setStars(starCount);
    }

    /**
     * Levels 1 to 3 pick the low, medium and high pictures; level 0, for no stars or a count
     * outside 1 to 5, picks the default.
     */
    private final int drawableForStars(int stars)
    {
        int level = levelFor(stars);
        switch (level)
        {
            case 1:
                return DrawableIds.ratingPictureLow;
            case 2:
                return DrawableIds.ratingPictureMedium;
            case 3:
                return DrawableIds.ratingPictureHigh;
            default:
                return DrawableIds.ratingPictureDefault;
        }
    }

    /**
     * Any level other than 3, including 0, uses the low text.
     */
    private final String negativeButtonText(int stars)
    {
        String text;
        if(levelFor(stars) != 3)
        {
            text = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_negative_button_low", "");
        }
        else
        {
            text = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_negative_button_high", "") ;
        }
        return replaceAppName(text);
    }

    private final String positiveButtonText(int stars)
    {
        String text;
        if(levelFor(stars) != 3)
        {
            text = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_positive_button_low", "");
        }
        else
        {
            text = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_positive_button_high", "") ;
        }
        return replaceAppName(text);
    }

    // Maps a star count to a level: 0 = none, 1 = low, 2 = medium, 3 = high.
    private final int levelFor(int stars)
    {
        // For 4 stars the quiz layout gives level 2 and the default layout gives 3, so the same
        // tap opens feedback in one and the app store in the other.
        int result = 0;
        if(SdkPrefs.isQuizAppPackage(getContext()))
        {
            if((stars == 1) || (stars == 2))
            {
                result = 1;
            }
            else if((stars == 3) || (stars == 4))
            {
                result = 2;
            }
            else if(stars == 5)
            {
                result = 3;
            }
        }
        else
        {
            if(stars == 1)
            {
                result = 1;
            }
            else if((stars == 2) || (stars == 3))
            {
                result = 2;
            }
            else if((stars == 4) || stars == 5)
            {
                result= 3;
            }
        }
        return result;
    }

    private final String replyText(int stars)
    {
        String replyStr;
        // Level 0 uses the origin text and 3 the high text; levels 1 and 2 share the low text.
        switch (levelFor(stars))
        {
            case 0:
                replyStr = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_reply_origin", "");
                break;
            case 3:
                replyStr = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_reply_high", "");
                break;
            default:
                replyStr = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_reply_low", "");
        }

        return replaceAppName(replyStr);
    }

    private final String titleText()
    {
        String text = SdkPrefs.getRemoteString(getContext(), "game_5_stars_dialog_title", "");
        return replaceAppName(text);
    }

    private final String replaceAppName(String text)
    {
        String appName = getContext().getString(ResourceIds.app_name);
        // Replaces every occurrence of the literal "appName", case-sensitively since ignoreCase is
        // false.
        return StringsKt.replace(text, "appName", appName, false);
    }

    private final void setStars(int stars)
    {
        // Stored first, because the positive button's listener reads it back through getStarsOf
        // when clicked.
        this.stars = stars;
        int size = starViews.size();
        int i = 0;

        // With stars 3, views 0 to 2 get the filled image and 3 and 4 the empty one; a count above
        // 5 fills all and 0 or less fills none.
        for (; i < size; i++)
        {
            if (i < stars)
            {
                Picasso.get().load(DrawableIds.starFilled).fit().into(starViews.get(i));
            }
            else
            {
                Picasso.get().load(DrawableIds.starEmpty).fit().into(starViews.get(i));
            }
        }

        // Makes both buttons visible and reattaches their listeners on every tap;
        // setOnClickListener replaces the previous listener.
        setupButtons();

        if (replyView != null)
        {
            replyView.setText(HtmlCompat.fromHtml(replyText(stars), HtmlCompat.FROM_HTML_MODE_COMPACT));
        }

        if (positiveButton != null)
        {
            positiveButton.setText(positiveButtonText(stars));
        }

        if (negativeButton != null)
        {
            negativeButton.setText(negativeButtonText(stars));
        }

        if (pictureView != null)
        {
            Picasso.get().load(drawableForStars(stars)).into(pictureView);
            // Starts a new bounce animation on each tap.
            AnimationHelper.instance.createBounceAnimator(pictureView, 30.0F).start();
        }
    }

    private final void setupButtons()
    {
        TextView positive = positiveButton;
        TextView negative = negativeButton;

        if (positive != null)
        {
            positive.setVisibility(View.VISIBLE);
        }
        if (negative != null)
        {
            negative.setVisibility(View.VISIBLE);
        }

        if (negative != null)
        {
            negative.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    PromoDialog.this.closeDialog();
                }
            });
        }
        if (positive != null)
        {
            positive.setOnClickListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View v)
                {
                    // Closes first, then picks the destination from the stars at click time: level
                    // 3 calls openAppStore, any lower level openFeedback.
                    PromoDialog.this.closeDialog();
                    if (getLevelFor(PromoDialog.this, getStarsOf(PromoDialog.this)) != 3)
                    {
                        ViewUtils.openFeedback(PromoDialog.this.getContext());
                    } else
                    {
                        ViewUtils.openAppStore(PromoDialog.this.getContext());
                    }
                }

            });
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view inflated in the constructor, with its listeners already attached, becomes the
        // content.
        setContentView(this.dialogView);
        Window window = this.getWindow();
        if (window != null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        window = this.getWindow();
        if (window != null)
        {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        window = this.getWindow();
        if (window != null)
        {
            // Replaces the default window background with a transparent one, so only the layout's
            // own drawing is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        window = this.getWindow();
        if (window != null)
        {
            // The transparent window fills the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Called after the window setup above, so it sees the final content view and window
        // layout.
        this.setupDialog();
    }
}
