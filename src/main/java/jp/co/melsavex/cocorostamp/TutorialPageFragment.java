/*
 * Shows one page of a tutorial: the page index is stored in the fragment's arguments by create(),
 * read back in onCreate, and used in onCreateView to choose a drawable by name. The close button
 * hands control back to the hosting activity, so the fragment must be hosted by a
 * TutorialActivity.
 */
package jp.co.melsavex.cocorostamp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class TutorialPageFragment extends Fragment {
    private static final String TAG = TutorialPageFragment.class.getSimpleName();

    public static final String ARG_PAGE = "page";
    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static TutorialPageFragment create(int pageNumber) {
        // Use this factory rather than the bare constructor, because onCreate reads the page from
        // the arguments and getArguments() would otherwise return null.
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialPageFragment() {}

    /**
     * Get page number
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so mPageNumber is set by the time the image name is
        // built.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the page layout.
        ViewGroup rootView = (ViewGroup)inflater
                .inflate(R.layout.fragment_tutorial_page, container, false);
        // ページ番号に対応する画像をセット
        // ImageView
        String imgName = "tutrial_" + (getPageNumber() + 1);
        // Pages are zero-based but drawables are numbered from 1, so page 0 loads "tutrial_1" and
        // page 2 loads "tutrial_3".
        ImageView imgView = rootView.findViewById(R.id.tu_img);
        imgView.setImageResource(getResources().getIdentifier (imgName,"drawable", getActivity().getPackageName()));
        // 閉じるボタン
        ImageView closeButton = rootView.findViewById(R.id.tu_close);
        // The activity cast throws ClassCastException if any other activity hosts this fragment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TutorialActivity) getActivity()).toHoameAct();            }
        });
        return rootView;
    }
    

}
