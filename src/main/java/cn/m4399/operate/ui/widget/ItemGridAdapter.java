package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

/**
 * 个人中心网格的适配器：每项一个图标和一个名称
 */
public abstract class ItemGridAdapter<T> extends BaseAdapter {
  private final Context context;
  private List<T> items;

  ItemGridAdapter(Context context, List<T> items) {
    this.context = context;
    this.items = items;
  }

  public void updateData(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public T getItem(int position) {
    return items.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_grid_item"), parent, false);
    bind(getItem(position), (ImageView) view.findViewById(ResourceUtils.getId("grid_item_icon")),
        (TextView) view.findViewById(ResourceUtils.getId("grid_item_name")));
    return view;
  }

  abstract void bind(T item, ImageView icon, TextView name);
}
