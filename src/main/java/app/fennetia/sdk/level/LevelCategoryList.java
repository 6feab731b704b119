/*
 * Builds a list of level groups from levels fed one at a time through addLevel. Levels with
 * picture type 0 are pooled into a single group whatever their category id, while other levels are
 * grouped by category id. The overridden contains, indexOf, lastIndexOf, remove and size delegate
 * to the plain ArrayList behaviour, but return false or -1 at once for objects that are not
 * LevelCategory.
 */
package app.fennetia.sdk.level;

import app.fennetia.sdk.result.UserRegisterV4Result;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class LevelCategoryList extends ArrayList<LevelCategory> {
    /**
     * Adds the level to every group whose first level has picture type 0, with no break. When the
     * list is filled only through addLevel there is at most one such group, since later type-0
     * levels join the group the first one created.
     */
    private final void addLevelWithoutPicture(UserRegisterV4Result.QuizBean.LevelsBean bean) {
        boolean addedLevelToGroup = false;
        Iterator<LevelCategory> iterator = this.iterator();

        while (iterator.hasNext()) {
            LevelCategory group = iterator.next();
            if (group.getPictureType() == 0) {
                addedLevelToGroup = true;
                group.addLevel(bean);
            }
        }

        if (!addedLevelToGroup) {
            this.add(new LevelCategory(bean));
        }
    }

    /**
     * Joins the first group with the same category id whose picture type is exactly 1. A level of
     * any other nonzero type never matches, so for example two levels of category 3 with type 2
     * end up in two separate groups, while two with type 1 share one.
     */
    private final void addLevelWithPicture(UserRegisterV4Result.QuizBean.LevelsBean bean) {
        boolean addedLevelToGroup = false;
        for (LevelCategory group : this) {
            if (group.getLevelCategoryId() == bean.getLevel_category_id()) {
                if (group.getPictureType() == 1) {
                    addedLevelToGroup = true;
                    group.addLevel(bean);
                    break;
                }
            }
        }

        if (!addedLevelToGroup) {
            this.add(new LevelCategory(bean));
        }
    }

    public final void addLevel(UserRegisterV4Result.QuizBean.LevelsBean level) {
        Intrinsics.checkNotNullParameter(level, "level");
        if (level.getPicture_type() == 0) {
            addLevelWithoutPicture(level);
        } else {
            addLevelWithPicture(level);
        }
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof LevelCategory ? containsGroup((LevelCategory) obj) : false;
    }

    public boolean containsGroup(LevelCategory group) {
        return super.contains(group);
    }

    public int groupCount() {
        return super.size();
    }

    public int indexOfGroup(LevelCategory group) {
        return super.indexOf(group);
    }

    public int lastIndexOfGroup(LevelCategory group) {
        return super.lastIndexOf(group);
    }

    /**
     * Checks only the first group whose category id is 0 and returns its playable level, or null.
     * A type-0 group takes its id from its first level, not from the other levels it holds.
     */
    public final UserRegisterV4Result.QuizBean.LevelsBean findPlayableLevel() {
        for (LevelCategory group : this) {
            if (group.getLevelCategoryId() == 0) {
                return group.getPlayableLevel();
            }
        }
        return null;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof LevelCategory ? indexOfGroup((LevelCategory) obj) : -1;
    }

    public boolean removeGroup(LevelCategory group) {
        return super.remove(group);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof LevelCategory ? lastIndexOfGroup((LevelCategory) obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof LevelCategory ? removeGroup((LevelCategory) obj) : false;
    }

    /**
     * Counts groups, not levels.
     */
    @Override
    public final int size() {
        return groupCount();
    }
}
