/*
 * Adapts CateItem rows for the category edit list. Each row shows the category thumbnail, its name
 * and a plus or check icon. Tapping the icon flips the item's hasCheck flag and swaps the icon, so
 * the selection is kept in the CateItem objects rather than in the views. getItemList copies the
 * items out in adapter order, and remove(int) drops the item at a position only when that position
 * is in range.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CateEditListAdapter extends ArrayAdapter<CateItem> {
    final Context context;
    private final LayoutInflater mInflater;

    private static final int resource = R.layout.listview_cate_edit_item;


    public CateEditListAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default view.
        super(context, 0);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void add(String id, String text) {
        super.add(new CateItem(id, text));
    }

    public void addAll(ArrayList<CateItem> objects) {

        super.addAll(objects);

    }


    /**
     * Returns the adapter's items as a list.
     */
    public ArrayList<CateItem> getItemList() {
        final int count = getCount();
        final ArrayList<CateItem> entryList = new ArrayList<CateItem>(count);
        for (int i = 0; i < count; i++) {
            entryList.add(getItem(i));
        }

        return entryList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CateItem item = getItem(position);
        ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder on the tag.
        // Recycled rows reuse the holder, so size, image, title and icon below are rebound for the
        // current item each time.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(resource, parent, false);
            // 各ViewをViewHolderに保持
            holder = new ViewHolder();
            holder.ivPlus = convertView.findViewById(R.id.cate_edit_row_plus);
            holder.ivImg = convertView.findViewById(R.id.cate_edit_row_img);
            holder.ivMove = convertView.findViewById(R.id.cate_edit_row_move);
            holder.tvTittle = convertView.findViewById(R.id.cate_edit_row_title);
            holder.checked = item.isHasCheck();
            convertView.setTag(holder);


        } else {
            // 既存のViewを再利用
            holder = (ViewHolder) convertView.getTag();
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.ivImg.getLayoutParams().height = App.stampSize;
        holder.ivImg.getLayoutParams().width = App.stampSize;

        String imgUrl = item.getImg();
        String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1 );
        // Same thumbnail lookup as the category grid: a bundled asset under imgs/stampthumbnail/
        // plus characters 7–12 of the path if present, otherwise a download. A path shorter than
        // 13 characters throws here.
        String subPath = imgUrl.substring(7,13);

        if( App.getInstance().checkIfInAssets("imgs/stampthumbnail/"+subPath, imgName)){
            holder.ivImg.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/"+subPath+"/"+imgName));
        } else {
            App.imageLoader(App.httpHost+item.getImg(),holder.ivImg);
        }

        holder.tvTittle.setText(item.getName());
        // checkboxの制御
        if (item.isHasCheck()) {

            holder.ivPlus.setImageResource(R.drawable.cate_edit_check);

        } else {
            holder.ivPlus.setImageResource(R.drawable.cate_edit_plus);
        }

        final ImageView plus = convertView.findViewById(R.id.cate_edit_row_plus);
        // The listener is replaced on every bind so it toggles the item now shown; plus is the
        // same view as holder.ivPlus.
        holder.ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.isHasCheck()) {
                    plus.setImageResource(R.drawable.cate_edit_check);
                    item.setHasCheck(true);
                } else {
                    plus.setImageResource(R.drawable.cate_edit_plus);
                    item.setHasCheck(false);
                }
            }
        });

        return convertView;
    }

    public void remove(int position) {
        if (position >= 0 && position < getCount()) {
            // ArrayAdapter.remove drops the first item equal to the one at this position, and the
            // list is told to redraw.
            remove(getItem(position));
        }
    }


    static class ViewHolder {

        boolean checked ;
        ImageView ivPlus;
        ImageView ivImg;
        ImageView ivMove;
        TextView tvTittle;
        ViewGroup viewGroup;
    }
}
