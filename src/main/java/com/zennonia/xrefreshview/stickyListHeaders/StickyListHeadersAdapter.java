package com.zennonia.xrefreshview.stickyListHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Implementations must supply every ListAdapter method as well as a header view and header id for
 * each item position.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * 根据提供的位置返回一个标题视图。如果 convertView 不为空，则回收该视图
     * @param position 要提供视图的位置
     * @param convertView 要被回收的先前视图
     * @param parent 父视图列表
     * @return 视图对应于特定的标题在特定的位置。
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * 返回标题元素的标识 return 每个标题的标识符。具有相同标题 id 的元素将在同一标题下分组。负标头 id 值将被忽略。
     */
    long getHeaderId(int position);

}
