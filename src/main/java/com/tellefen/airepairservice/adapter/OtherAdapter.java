/*
 * Feeds a list of other-fee price entries into a list view, one row per entry showing its
 * description and price. Rows are inflated once and then recycled through a ViewHolder kept in
 * each row's tag. Each row's delete icon opens a confirmation dialog. On confirm, the entry is
 * removed from the shared list and the view is redrawn.
 */
package com.tellefen.airepairservice.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.entity.OtherPriceModel;
import com.tellefen.airepairservice.view.DeletePriceDialog;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
    private Context context = null;
    private List<OtherPriceModel> list = null;
    private LayoutInflater inflater = null;

    /**
     * Keeps the caller's list reference as is, so removals made through the delete dialog also
     * change the caller's list.
     */
    public OtherAdapter(Context mContext, List<OtherPriceModel> list) {
        this.context = mContext;//调出外面传递过来的context，我们一会在转换视图的时候要用。
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the given list as the backing data and asks the attached list view to redraw from
     * it.
     */
    public void updateListView(List<OtherPriceModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are just positions, so after a removal every later row's id shifts down by one.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available. Otherwise the holder stored in
        // the tag avoids repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.other_price_list_item, null);//生成一个主布局
            holder.tv_other_desc = (TextView) convertView.findViewById(R.id.tv_other_desc);
            holder.tv_other_price = (TextView) convertView.findViewById(R.id.tv_other_price);
            holder.iv_delete_other_price = (ImageView) convertView.findViewById(R.id.iv_delete_other_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OtherPriceModel mContent = list.get(position);

        holder.tv_other_desc.setText(mContent.getInfo());
        // Concatenating with "" turns the price into its text form before it is displayed.
        holder.tv_other_price.setText("" + mContent.getPrice());
        // A new listener is set on every bind, so a recycled row always deletes the position it is
        // currently showing.
        holder.iv_delete_other_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeletePriceDialog.showDeletePriceDialog(context, "是否确定删除其他费报价", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes by the index captured when this row was bound, then reuses
                        // updateListView to redraw.
                        list.remove(position);
                        updateListView(list);
                    }
                });
            }
        });

        return convertView;
    }


    static final class ViewHolder {
        TextView tv_other_desc;
        TextView tv_other_price;
        ImageView iv_delete_other_price;
    }

}
