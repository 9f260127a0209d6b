/*
 * Timeline row contract: initView finds child views, then setViewData fills them.
 */
package com.cytavel.app.view.timeline;

import com.cytavel.app.bean.timeline.Item;

public interface ItemView {
    void setViewData(Item item);

    void initView();

}
