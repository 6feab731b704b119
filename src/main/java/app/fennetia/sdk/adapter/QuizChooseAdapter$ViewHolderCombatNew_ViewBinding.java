/*
 * Looks up the combat row's container, background image and title by id in the item view and
 * assigns them to the holder's fields. ButterKnife.bind finds this class by the holder's binary
 * name plus _ViewBinding, so the name must match.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderCombatNew_ViewBinding implements Unbinder {
  public QuizChooseAdapter$ViewHolderCombatNew_ViewBinding(QuizChooseAdapter.ViewHolderCombatNew target,
      View source) {
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, ViewIds.iv_background, "field 'ivBackground'", ImageView.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
  }

  public void unbind() {
  }
}
