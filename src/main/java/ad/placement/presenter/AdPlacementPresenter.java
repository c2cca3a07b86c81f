/*
 * Presenter that passes ad load requests and item visibility changes to its AdPlacementSource and
 * sends each load result to the attached view. It keeps no state beyond the view and source
 * references.
 */
package ad.placement.presenter;

import com.dalsaria.euthenia.provider.bll.entry.AdPosition;

import ad.data.callback.Callback;
import ad.data.entity.AdPlacement;
import ad.ui.contract.AdPlacementView;
import ad.ui.model.BaseItem;
import ad.ui.source.AdPlacementSource;

public class AdPlacementPresenter extends BasePresenter implements AdPresenter {

    public AdPlacementView view;
    public AdPlacementSource delegate;

    public AdPlacementPresenter(AdPlacementSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setView(AdPlacementView view) {
        this.view = view;
    }

    @Override
    public void loadAd(AdPosition adPosition) {
        // setView must run before the load finishes, because both callback branches call the view
        // field directly. A loaded placement goes to showPlacement, and any failure goes to
        // showError.
        delegate.loadPlacement(adPosition, new Callback<AdPlacement>() {
            @Override
            public void onSuccess(AdPlacement adPlacement) {
                view.showPlacement(adPlacement);
            }

            @Override
            public void onError(Throwable throwable) {
                view.showError(throwable);
            }
        });
    }

    @Override
    public void setItemVisible(BaseItem item, boolean visible) {
        delegate.setItemShown(item, visible);
    }

    @Override
    public void showItem(BaseItem item) {
        // Same as setItemVisible(item, true), so the item is always marked shown.
        delegate.setItemShown(item, true);
    }
}
