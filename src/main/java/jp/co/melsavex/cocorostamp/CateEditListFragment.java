/*
 * Hosts a drag-sortable list of categories that starts as a copy of the host activity's itemList
 * and lets the user reorder rows by dragging their handle. Drops move the item inside the adapter,
 * and getItemEditRes reads the final order and check state back out of the adapter. The fragment
 * also tells the activity when editing starts (setCateEditData(0) in onStart) and stops
 * (setCateEditData(1) in onPause), and it toggles the footer button animation as scrolling starts
 * and stops.
 */
package jp.co.melsavex.cocorostamp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class CateEditListFragment extends ListFragment implements AbsListView.OnScrollListener {
    private CateItem[] cateItems;

    private CateEditActivity mActivity;

    ImageView btn_fav;
    ImageView btn_his;

    private CateEditListAdapter mAdapter;

    private DragSortListView mDslv;
    private DragSortController mController;

    private final DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop onto the same row leaves the adapter untouched. Otherwise the item is
                    // removed and then inserted at the target index: with [A,B,C,D] and from 0 to
                    // 2, removing A gives [B,C,D] and inserting at 2 gives [B,C,A,D].
                    if (from != to) {
                        CateItem item = mAdapter.getItem(from);
                        mAdapter.remove(item);
                        mAdapter.insert(item, to);
                    }
                }
            };

    /**
     * Dragging begins on touch-down on the row's move handle. Sorting is on and removal is off, so
     * rows can be reordered but never dropped from the list.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.cate_edit_row_move);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        return controller;
    }

    public DragSortController getController() {
        return mController;
    }

    /**
     * Builds one "id:checked" string per row in the adapter's current order, for example
     * "12:true", so the result reflects every drop made so far.
     */
    public ArrayList<String> getItemEditRes(){
        ArrayList<String> res = new ArrayList<>();

        for (int i = 0; i < mAdapter.getCount(); ++i) {
            CateItem item = mAdapter.getItem(i);
            res.add(item.getId()+":"+item.isHasCheck());
        }

        return res;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDslv = (DragSortListView) getListView();
        mDslv.setDropListener(onDrop);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // mActivity is set only when the host is a CateEditActivity. onCreate, onPause, onStart
        // and the scroll callback all dereference it, so the fragment must be hosted there.
        if (context instanceof CateEditActivity) {
            mActivity = (CateEditActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new CateEditListAdapter(getActivity());
        // The activity's items are copied into the adapter once, at creation. From then on,
        // reordering changes only the adapter.
        mAdapter.addAll(mActivity.itemList);

        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.list_fragment_cate_edit, container, false);

        mDslv = (DragSortListView)inflater.inflate(R.layout.fragment_cate_edit_dsl, container, false);
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        root.addView(mDslv);

        return root;
    }

    @Override
    public void onPause(){
        mActivity.setCateEditData(1);
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any other scroll state, such as a fling, leaves the footer animation as it was.
        switch (scrollState){
            case OnScrollListener.SCROLL_STATE_IDLE:     //スクロールなし
                mActivity.setFooterButtonAnima(true);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //タッチ中スクロール
                mActivity.setFooterButtonAnima(false);
                break;
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // イベントリスナーを登録
        getListView().setOnScrollListener(this);
        mActivity.setCateEditData(0);
    }
}
