/*
 * Shows a drop-down popup that lists SelectItem entries by name and reports the tapped one through
 * SelectCallback before closing. setData swaps in the list that ItemAdapter reads through the
 * shared datas field. show sizes the popup to the anchor's measured width and opens it below the
 * anchor. The popup takes focus and ignores outside touches, so it closes only on a tap on an item
 * or on the dimmed area.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnorio.client.R;
import com.selnorio.client.model.SelectItem;

import java.util.List;

public class SelectPopWindow {

    private PopupWindow window;
    private ListView listView;
    private ItemAdapter adapter;
    private List<SelectItem> datas;
    /**
     * May be null; a tap then only closes the popup.
     */
    private SelectCallback callback;
    private Context mContext;

    public interface SelectCallback {
        void onSelected(SelectItem selectItem);
    }

    public SelectPopWindow(Context context, SelectCallback callback) {
        mContext = context;
        this.callback = callback;
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_pop_layout, null);
        contentView.findViewById(R.id.black_alpha_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window field is read when the click happens, which is after the constructor
                // has assigned it.
                window.dismiss();
            }
        });
        listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        // Taking focus lets the popup receive key events instead of the window beneath.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.anim_pop);
    }

    private final int ITEM_HEIGHT = 80;

    public void show(View view) {
        // getMeasuredWidth is 0 if the anchor has not been measured yet.
        window.setWidth(view.getMeasuredWidth());
        // The offsets move the popup 10 px right of and 10 px up from the anchor's bottom-left
        // corner.
        window.showAsDropDown(view, 10, -10);
    }

    public boolean isShow() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void setData(List<SelectItem> list) {
        // The list is kept by reference; the adapter shows nothing while it is null.
        datas = list;
        adapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (callback != null)
                callback.onSelected(datas.get(pos));
            window.dismiss();
        }
    };

    /**
     * Reads the outer datas field on every call, so it always reflects the latest setData.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup group) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so only new rows are
            // inflated.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pop_customer_select, null);
                holder = new ViewHolder();
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The text is set on every bind, because a recycled row still shows its previous
            // item's name.
            holder.tv_content.setText(datas.get(pos).getName());
            return view;
        }
    }

    class ViewHolder {
        TextView tv_content;
    }
}
