/*
 * Binds the legacy row's six views, matched by id in the item view, to ViewHolderOld's fields.
 * Unlike the other rows it uses a RelativeLayout container and separate coin, gem, unlock and
 * contest status texts.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderOld_ViewBinding implements Unbinder {
  public QuizChooseAdapter$ViewHolderOld_ViewBinding(QuizChooseAdapter.ViewHolderOld target,
      View source) {
    // findRequiredViewAsType casts to the given class, so main_container in the layout must be a
    // RelativeLayout or binding throws.
    target.mMainContainer = Utils.findRequiredViewAsType(source, ViewIds.main_container, "field 'mMainContainer'", RelativeLayout.class);
    target.mMainPicture = Utils.findRequiredViewAsType(source, ViewIds.main_picture, "field 'mMainPicture'", ImageView.class);
    target.mCoinNumber = Utils.findRequiredViewAsType(source, ViewIds.coin_number, "field 'mCoinNumber'", TextView.class);
    target.mGemNumber = Utils.findRequiredViewAsType(source, ViewIds.gem_number, "field 'mGemNumber'", TextView.class);
    target.mUnlockNumber = Utils.findRequiredViewAsType(source, ViewIds.unlock_number, "field 'mUnlockNumber'", TextView.class);
    target.mContestStatusText = Utils.findRequiredViewAsType(source, ViewIds.contest_status_text, "field 'mContestStatusText'", TextView.class);
  }

  public void unbind() {
  }
}
