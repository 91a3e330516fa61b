/*
 * Renders each HomeMateItem in the given array as one of three row kinds: an ad slot, a grid row
 * of four stamp images, or a single-stamp row with title, caption and go button. getView inflates
 * the row layout once and caches its child views in a ViewHolder stored as the row tag. On reuse
 * it resets whatever the previous item's kind changed: visibilities, the stamp area width and the
 * container's child. Thumbnails come from bundled assets when present, otherwise from App.httpHost
 * through App.imageLoader. Taps go to HomeActivity: grid images pass a stamp id, single rows pass
 * the whole item.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.melsavex.cocorostamp.util.AdsUtil;
import jp.co.melsavex.cocorostamp.util.Logger;

public class HomeMateAdapter extends ArrayAdapter<HomeMateItem> {

    private static final String TAG = HomeMateAdapter.class.getSimpleName();

    HomeMateItem[] data = null;
    final int layoutResourceId;
    final Context context;
    /**
     * Tab index this adapter serves; 1 turns every content item into a grid row, and 3 hides
     * captions.
     */
    int pagePosition = 0;
    int listViewAdPlacement = 0;
    private final HomeActivity mActivity;
    private ArrayList<HomeMateItem> dataList;

    private LayoutInflater mInflater;
    private ArrayAdapter<HomeMateItem> mAdapter;
    LinearLayout adContainer;

    public HomeMateAdapter(Context context, int layoutResourceId, HomeMateItem[] data, int position) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        WeakReference<Context> reference = new WeakReference<>(context);
        this.context = reference.get();
        this.data = data;
        // The context must be a HomeActivity or this cast throws ClassCastException; the activity
        // supplies the inflater and receives every tap.
        this.mActivity = (HomeActivity) context;
        this.pagePosition = position;

    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        // With no array, convertView is returned unchanged, which is null when the list has no
        // view to recycle.
        if (data == null) {
            return row;
        }
        final HomeMateItem item = data[position];
        // Every row uses the same layoutResourceId, so a recycled row always has the holder and
        // view ids the branches below expect.
        if (row == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.viewLayout = row.findViewById(R.id.home_mate_listview_row_layout);
            holder.itemLayout = row.findViewById(R.id.home_mate_listview_row_view);
            holder.stampLayout = row.findViewById(R.id.home_mate_stamp);
            holder.mateImg1 = row.findViewById(R.id.home_mate_image1);
            holder.mateImg2 = row.findViewById(R.id.home_mate_image2);
            holder.mateImg3 = row.findViewById(R.id.home_mate_image3);
            holder.mateImg4 = row.findViewById(R.id.home_mate_image4);
            holder.descLayout = row.findViewById(R.id.home_mate_desc);
            holder.tvTittle = row.findViewById(R.id.home_mate_title);
            holder.tvCaption = row.findViewById(R.id.home_mate_caption);
            holder.btnGo = row.findViewById(R.id.home_mate_go);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Ad rows empty the container, put an AdsUtil view in it ("banner" for isAdF items,
        // "rectangle" for isAdG items) and return before title and caption are set. Because the
        // item layout is removed here, both content branches must re-add it.
        if (item.isAdF()) {
            holder.viewLayout.removeAllViews();
            if (position == 0) {
                AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "banner"));
            } else {
                AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "banner"));
            }
            return row;
        } else if (item.isAdG()) {
            holder.viewLayout.removeAllViews();
            if (item.isEnd()) {
                AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
            } else {
                AdsUtil.getInstance().setLayoutBanner(holder.viewLayout, AdsUtil.getInstance().getAdView(App.currentActivity, "rectangle"));
            }
            return row;
        } else {

            holder.mateImg1.getLayoutParams().height = App.stampSize;
            holder.mateImg1.getLayoutParams().width = App.stampSize;

            // Grid layout is used on tab 1, or while HomeActivity.PAGE_POSITION is 1 and the item
            // has no name; TextUtils.isEmpty treats null and "" alike.
            if (pagePosition == 1 || (HomeActivity.PAGE_POSITION == 1 && TextUtils.isEmpty(item.getName()))) {
                try { //new
                    holder.stampLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.tvTittle.setVisibility(View.GONE);
                    holder.descLayout.setVisibility(View.GONE);
                    holder.btnGo.setVisibility(View.GONE);
                    // Only the images tap; a recycled single row's listener is dropped.
                    holder.viewLayout.setOnClickListener(null);
                    ImageView[] imgs = {holder.mateImg1, holder.mateImg2, holder.mateImg3, holder.mateImg4};
                    String img = item.getImg();
                    // For grid rows img holds ';'-separated "id:path" entries, e.g.
                    // "5:pathA;6:pathB;7:pathC;8:pathD" gives four ids, each bound to one image
                    // view.
                    final String[] imglist = img.split(";");
                    // With fewer than four entries the row is returned empty, without its content,
                    // title and caption.
                    if (imglist.length < 4) {
                        Logger.d(TAG, "imglist < 4 :" + img);
                        holder.viewLayout.removeAllViews();
                        return row;
                    }
                    // More than four entries makes imgs[4] throw ArrayIndexOutOfBoundsException,
                    // and an entry without ':' makes imgData[1] throw; the catch below then leaves
                    // the row empty.
                    for (int j = 0; j < imglist.length; j++) {
                        final String[] imgData = imglist[j].split(":");
                        ImageView imgView = imgs[j];
                        imgView.setVisibility(View.VISIBLE);
                        imgView.getLayoutParams().height = App.stampSize;
                        imgView.getLayoutParams().width = App.stampSize;
                        final String id = imgData[0];
                        String image = imgData[1];
                        String imageName = image.substring(image.lastIndexOf("/") + 1);
                        // Characters 7 to 12 of the path name the asset subfolder and the text
                        // after the last '/' names the file. A path shorter than 13 characters
                        // throws StringIndexOutOfBoundsException.
                        String parentPath = image.substring(7, 13);
                        if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + parentPath, imageName)) {

                            imgView.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + parentPath + "/" + imageName));
                        } else {
                            App.imageLoader(App.httpHost + image, imgView);
                        }
                        // Each listener captures its own final id, so every image opens its own
                        // stamp.
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((HomeActivity) context).toNextActionFromNew(id);
                            }
                        });
                    }
                    // The row content is re-attached only after every image is set. If an
                    // exception is thrown above, the row is left empty instead.
                    holder.viewLayout.removeAllViews();
                    holder.viewLayout.addView(holder.itemLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.viewLayout.removeAllViews();
                }

            } else {
                // A null img skips loading, and mateImg1 keeps whatever bitmap it last had.
                String img = item.getImg();
                if (img != null) {
                    String imageName = img.substring(img.lastIndexOf("/") + 1);
                    String parentPath = img.substring(7, 13);
                    if (App.getInstance().checkIfInAssets("imgs/stampthumbnail/" + parentPath, imageName)) {
                        holder.mateImg1.setImageBitmap(App.getInstance().getBitmap("imgs/stampthumbnail/" + parentPath + "/" + imageName));
                    } else {
                        App.imageLoader(App.httpHost + item.getImg(), holder.mateImg1);
                    }
                }
                // These views are reset because a recycled grid row had hidden the title,
                // description and go button and widened the stamp area.
                holder.stampLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.mateImg2.setVisibility(View.GONE);
                holder.mateImg3.setVisibility(View.GONE);
                holder.mateImg4.setVisibility(View.GONE);
                holder.tvTittle.setVisibility(View.VISIBLE);
                holder.tvCaption.setVisibility(View.VISIBLE);
                holder.descLayout.setVisibility(View.VISIBLE);
                holder.btnGo.setVisibility(View.VISIBLE);
                holder.viewLayout.removeAllViews();
                holder.viewLayout.addView(holder.itemLayout);


                // The whole row is the tap target here, passing the item rather than an id.
                holder.viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) context).toNextAction(item);
                    }
                });
            }
        }
        holder.tvTittle.setText(item.getName());
        holder.tvCaption.setText(item.getCaption());
        // Tab 3 hides the caption on every bind, because the single-row branch sets it visible
        // again each time.
        if (pagePosition == 3) {
            holder.tvCaption.setVisibility(View.GONE);
        }
        return row;

    }

    /**
     * Caches a row's child views so reused rows skip findViewById; getView fills the view fields
     * from viewLayout down.
     */
    static class ViewHolder {
        View adFView;
        View adGView;
        View adFooterView;
        View adIcon4View;
        Boolean isAdF = true;
        Boolean isAdd = true;
        Boolean isAdG = true;
        ViewGroup viewLayout;
        ViewGroup itemLayout;
        ViewGroup stampLayout;
        ViewGroup descLayout;
        ImageView mateImg1;
        ImageView mateImg2;
        ImageView mateImg3;
        ImageView mateImg4;
        TextView tvTittle;
        TextView tvCaption;
        ImageView btnGo;
    }
}
