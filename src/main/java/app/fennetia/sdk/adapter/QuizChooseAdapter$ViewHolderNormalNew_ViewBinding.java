/*
 * Fills a normal row holder's container, title, coin and gem fields from the item view when
 * ButterKnife.bind runs in the holder's constructor.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderNormalNew_ViewBinding implements Unbinder {
  public QuizChooseAdapter$ViewHolderNormalNew_ViewBinding(QuizChooseAdapter.ViewHolderNormalNew target,
      View source) {
    // The quoted text only names the field in the exception thrown when the view is missing or of
    // the wrong type.
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
    target.tvCoin = Utils.findRequiredViewAsType(source, ViewIds.tv_coin, "field 'tvCoin'", TextView.class);
    target.tvGem = Utils.findRequiredViewAsType(source, ViewIds.tv_gem, "field 'tvGem'", TextView.class);
  }

  public void unbind() {
  }
}
