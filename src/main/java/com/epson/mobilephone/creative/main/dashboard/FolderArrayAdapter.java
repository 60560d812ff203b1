/*
 * Binds folder entries to rows of a RecyclerView: each row shows the folder name and file count
 * and has a pop-up menu with a red Delete item. Row taps and Delete picks go to
 * OnFolderClickListener. updateFiles swaps in a new file list for one folder and redraws only that
 * row.
 */
package com.epson.mobilephone.creative.main.dashboard;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderArrayAdapter extends RecyclerView.Adapter<FolderArrayAdapter.FolderViewHolder> {

    private final Context context;
    /**
     * The list passed in is kept by reference, so the caller's changes show up on the next bind,
     * but the adapter is not notified of them.
     */
    private final List<FolderArrayItem> folderList;
    private final OnFolderClickListener listener;

    public FolderArrayAdapter(Context context, List<FolderArrayItem> folderList, OnFolderClickListener listener) {
        this.context = context;
        this.folderList = folderList;
        this.listener = listener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.saveddata_item_select_function, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        FolderArrayItem folderItem = folderList.get(position);
        // folderNameId is an int passed to setText(int), so it is used as a string resource id.
        holder.functionName.setText(folderItem.getFolderNameId());
        // A folder with 3 files shows "(3)".
        holder.numberFiles.setText(String.format("(" + folderItem.getNumberFiles() + ")"));
        // The click listener is set again on every bind so a recycled holder always reports the
        // item it now shows.
        holder.itemView.setOnClickListener(v -> listener.onFolderClick(folderItem));

        holder.moreOption.setOnClickListener(v -> {
            // A new menu is built on each tap and anchored to the row's more-options icon.
            PopupMenu popup = new PopupMenu(context, holder.moreOption);
            popup.inflate(R.menu.folder_option_menu);

            MenuItem deleteMenuItem = popup.getMenu().findItem(R.id.action_delete);
            SpannableString redDeleteTitle = new SpannableString(deleteMenuItem.getTitle());
            // The span runs from 0 to the title length, so the whole Delete label is drawn in red.
            redDeleteTitle.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)),
                    0,
                    redDeleteTitle.length(),
                    0);
            deleteMenuItem.setTitle(redDeleteTitle);

            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_delete) {
                    listener.onDeleteClick(folderItem);
                    return true;
                }
                // Any other menu item is left unhandled.
                return false;
            });

            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    /**
     * Finds the row by folderNameId, so ids are expected to be unique. Only the first match is
     * updated, and an id with no match changes nothing. For example, if folder ids 5 and 7 sit at
     * positions 0 and 1, updateFiles(7, list) redraws position 1 alone.
     */
    public void updateFiles(int folderID, ArrayList<CollageUserFileInfo> ufiList) {
        for (int i = 0; i < folderList.size(); i++) {
            if (folderList.get(i).getFolderNameId() == folderID) {
                folderList.get(i).setUfiList(ufiList);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(FolderArrayItem folderItem);
        void onDeleteClick(FolderArrayItem folderItem);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageFunction;
        TextView functionName;
        TextView numberFiles;
        ImageView moreOption;

        FolderViewHolder(View itemView) {
            super(itemView);

            imageFunction = itemView.findViewById(R.id.iv_item_icon);
            functionName = itemView.findViewById(R.id.tv_folder_name);
            numberFiles = itemView.findViewById(R.id.tv_number_files);
            moreOption = itemView.findViewById(R.id.iv_more_option);

        }
    }
}
