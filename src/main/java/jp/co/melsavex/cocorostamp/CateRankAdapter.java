package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.melsavex.cocorostamp.util.AdsUtil;

/**
 * Adapter for one category ranking page. Each item renders as a "banner" ad, a "rectangle" ad (the
 * end row), or a stamp row with image, name and caption.
 */
public class CateRankAdapter extends ArrayAdapter<CateRankItem> {

    final CateRankItem[] data;
    final int layoutResourceId;
    final Context context;

    /**
     * context must be a CateRankActivity, because row taps cast it without a check.
     */
    public CateRankAdapter(Context context, int layoutResourceId, CateRankItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        final CateRankItem item = data[position];
        // First use of this row: inflate it and cache its child views in a ViewHolder stored as
        // the row tag, so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.viewLayout = row.findViewById(R.id.cate_rank_row_layout);
            holder.itemLayout = row.findViewById(R.id.cate_rank_row_view);
            holder.rankImg = row.findViewById(R.id.cate_rank_row_img);
            holder.tvTittle = row.findViewById(R.id.cate_rank_row_title);
            holder.tvCaption = row.findViewById(R.id.cate_rank_row_caption);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Ad rows clear the row container and host the ad view inside it. The tap listener a
        // recycled stamp row left on the container is dropped.
        if (item.isAdF()) {
            holder.viewLayout.removeAllViews();
            holder.viewLayout.setOnClickListener(null);
            AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "banner"));
            return row;
        } else if (item.isAdG()) {
            holder.viewLayout.removeAllViews();
            holder.viewLayout.setOnClickListener(null);
            AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
            return row;
        }

        holder.rankImg.getLayoutParams().height = App.stampSize;
        holder.rankImg.getLayoutParams().width = App.stampSize;

        // A null img leaves the image holding whatever the recycled row showed. Otherwise the
        // file name is the text after the last '/', and characters 7 to 12 of the path name the
        // thumbnail folder, so the path must be at least 13 characters long. A bundled thumbnail
        // is used when present; otherwise the image loads from App.httpHost plus the path.
        String img = item.getImg();
        if (img != null) {
            String imageName = img.substring(img.lastIndexOf("/") + 1);
            String parentPath = img.substring(7, 13);
            if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + parentPath, imageName)) {
                holder.rankImg.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + parentPath + "/" + imageName));
            } else {
                App.imageLoader(App.httpHost + img, holder.rankImg);
            }
        }
        holder.tvTittle.setText(item.getName());
        holder.tvCaption.setText(item.getCaption());
        // The stamp content is re-attached, because a recycled ad row had replaced it.
        holder.viewLayout.removeAllViews();
        holder.viewLayout.addView(holder.itemLayout);

        // Tapping anywhere on the row opens the stamp.
        holder.viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CateRankActivity) context).toMateAct(item.getId());
            }
        });
        return row;
    }

    /**
     * Child views of one inflated row, cached as the row tag.
     */
    static class ViewHolder {
        ViewGroup viewLayout;
        ViewGroup itemLayout;
        ImageView rankImg;
        TextView tvTittle;
        TextView tvCaption;
    }
}
