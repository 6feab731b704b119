/*
 * Groups quiz levels into one category. The id and name come from the level passed to the
 * constructor, and the group's picture type is that of its first level.
 */
package app.fennetia.sdk.level;

import app.fennetia.sdk.result.UserRegisterV4Result;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LevelCategory {
    /**
     * Stays -1 when the no-argument constructor is used, because only the level-taking constructor
     * sets it.
     */
    private int levelCategoryId = -1;
    private String categoryName;
    private ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels = new ArrayList<>();

    public LevelCategory() {
    }

    public final void addLevel(UserRegisterV4Result.QuizBean.LevelsBean bean) {
        Intrinsics.checkNotNullParameter(bean, "bean");
        levels.add(bean);
    }

    public final int getLevelCategoryId() {
        return levelCategoryId;
    }

    public final ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> getLevels() {
        return levels;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    /**
     * -1 for an empty group. Otherwise the first level's picture type, so the first added level
     * decides the type of the whole group.
     */
    public final int getPictureType() {
        return levels.isEmpty() ? -1 : levels.get(0).getPicture_type();
    }

    /**
     * Walks a copy of the list and returns the first playable level in insertion order, or null
     * when none is playable.
     */
    public final UserRegisterV4Result.QuizBean.LevelsBean getPlayableLevel() {
        for (UserRegisterV4Result.QuizBean.LevelsBean bean : CollectionsKt.toList(levels)) {
            if (bean.isPlayable()) {
                return bean;
            }
        }
        return null;
    }

    public LevelCategory(UserRegisterV4Result.QuizBean.LevelsBean level) {
        Intrinsics.checkNotNullParameter(level, "level");
        levelCategoryId = level.getLevel_category_id();
        categoryName = level.getLevel_category_name();
        addLevel(level);
    }
}
