/*
 * Assigns the six views of a contest row, found by id in the item view, to ViewHolderContestNew's
 * fields when the holder's constructor calls ButterKnife.bind.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderContestNew_ViewBinding implements Unbinder {
  public QuizChooseAdapter$ViewHolderContestNew_ViewBinding(QuizChooseAdapter.ViewHolderContestNew target,
      View source) {
    // A missing id or a view of another type makes the lookup throw IllegalStateException with the
    // quoted field name in the message, so the layout must contain every one of these ids.
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, ViewIds.tv_status, "field 'tvStatus'", TextView.class);
    target.tvCountdown = Utils.findRequiredViewAsType(source, ViewIds.tv_countdown, "field 'tvCountdown'", TextView.class);
    target.ivDollar1 = Utils.findRequiredViewAsType(source, ViewIds.iv_dollar1, "field 'ivDollar1'", ImageView.class);
    target.ivDollar2 = Utils.findRequiredViewAsType(source, ViewIds.iv_dollar2, "field 'ivDollar2'", ImageView.class);
  }

  public void unbind() {
  }
}
