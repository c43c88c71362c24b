package app.callbacks;

import app.browse.ChannelListFragment;
import app.ui.catalog.CategoryItem;

import com.example.unitv.activities.PlayerActivity;

/** {@link CategoryItem} that reads the current category from a PlayerActivity (kind 0) or a ChannelListFragment (any other kind). */
public final class CategoryInfoSource implements CategoryItem {
    /**
     * Chooses which cast the getters apply to source; fixed at construction.
     */
    public final int kind;       // 0 -> PlayerActivity, other -> ChannelListFragment
    public final Object source;
    public CategoryInfoSource(Object source, int kind) { this.source = source; this.kind = kind; }
    /**
     * A kind of 0 with a source that is not a PlayerActivity, or any other kind with a
     * non-ChannelListFragment source, throws ClassCastException on first read.
     */
    @Override public String getCategoryId()   { return kind == 0 ? ((com.example.unitv.activities.PlayerActivity) source).categoryId
                : ((ChannelListFragment) source).categoryId; }
    @Override public String getCategoryName() { return kind == 0 ? ((com.example.unitv.activities.PlayerActivity) source).categoryName
                : ((ChannelListFragment) source).categoryName; }
}
