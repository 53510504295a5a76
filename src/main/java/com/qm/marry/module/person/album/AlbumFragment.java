/*
 * Shows the current user's photo album as a list or grid. onCreate reads an isTargetUser flag from
 * the host activity's intent and starts loading the album through AlbumLogic with the local cache
 * bypassed. onCreateView inflates the RecyclerView and picks its layout manager. When the load
 * completes, the callback builds an AlbumAdapter from the models and attaches it to the
 * RecyclerView captured in onCreateView, so that view must exist by then. The file-name list from
 * the same load feeds the full-screen image preview.
 */
package com.qm.marry.module.person.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;

import com.qm.marry.R;
import com.qm.marry.module.person.album.logic.AlbumLogic;
import com.qm.marry.module.person.album.model.AlbumModel;

import java.util.List;

public class AlbumFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The grid has three columns unless the fragment arguments carry a column count.
     */
    private int mColumnCount = 3;

    public AlbumFragment() {
    }

    private boolean _isTargetUser;

    private List<AlbumModel> _dataSource;

    private List<String> _imageURLArray;

    private RecyclerView _recyclerView;

    public static AlbumFragment newInstance(int columnCount) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads extras from the host activity's intent, not from the fragment arguments. When
        // there are none, an empty bundle stands in, so the flag reads false.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        _isTargetUser = bundle.getBoolean("isTargetUser");

        configDataSource();

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            _recyclerView = recyclerView;
            // A count of 0 or 1 gives a single-column vertical list instead of a grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
        }
        return view;
    }


    private void configDataSource() {
        AlbumLogic.getNormalAlbumList(false, new AlbumLogic.CallBack() {
            @Override
            public void completed(List<AlbumModel> dataSource, List<String> imageUrlArray) {
                _dataSource = dataSource;
                _imageURLArray = imageUrlArray;
                AlbumAdapter adapter = new AlbumAdapter(_dataSource, _isTargetUser);
                _recyclerView.setAdapter(adapter);
            }
        });
    }


    /**
     * Opens the preview at the given index over _imageURLArray with the download button hidden.
     * That list holds only the last path segment of each photo URL.
     */
    private void showImageBrowser(int position) {
        ImagePreview.getInstance()
                .setContext(this.getContext())
                .setShowDownButton(false)
                // 设置从第几张开始看（索引从0开始）
                .setIndex(position)
                .setImageList(_imageURLArray)

                .start();
    }


}
