/*
 * Factory that wraps each AdPlacement in a new AdPlacementItem labelled with its placement id. The
 * Store goes only to the ItemFactory superclass.
 */
package ad.placement.view;

import ad.data.entity.AdPlacement;
import ad.data.store.Store;
import ad.ui.item.ItemFactory;

/**
 * 广告内容Item工厂
 */
public class AdPlacementItemFactory extends ItemFactory<AdPlacementItem> {
    public AdPlacementItemFactory(Store delegate) {
        super(delegate);
    }

    @Override
    public AdPlacementItem createItem(AdPlacement adPlacement) throws Throwable {
        AdPlacementItem adPlacementItem = new AdPlacementItem(adPlacement);
        // A placement id of 7 gives the label "Ad placement id: 7".
        adPlacementItem.setLabel("Ad placement id: " + adPlacement.getPlacementId());
        return adPlacementItem;
    }

    @Override
    public void recycleItem(AdPlacementItem item) {

    }
}
