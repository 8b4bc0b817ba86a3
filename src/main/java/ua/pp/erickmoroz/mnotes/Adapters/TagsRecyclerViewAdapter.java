/*
 * Shows a list of tags, each row with a name and a delete control. Tapping delete opens a
 * confirmation dialog. Confirming starts an appDataTagAsyncTask in "delete" mode with the tag's
 * name and id, then drops the tag from the in-memory list and redraws. The constructor keeps the
 * caller's ArrayList reference rather than copying it, so removals here also change that list. The
 * stored Context is used to build the dialog, to read its strings and to create the task.
 */
package ua.pp.erickmoroz.mnotes.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.AsyncTasks.appDataTagAsyncTask;
import ua.pp.erickmoroz.mnotes.Objects.Tag;
import ua.pp.erickmoroz.mnotes.R;

public class TagsRecyclerViewAdapter extends RecyclerView.Adapter<TagsRecyclerViewAdapter.ItemViewHolder> {

    /**
     * Mode string passed as the first argument to appDataTagAsyncTask to request a deletion.
     */
    private static final String KEY_MODE_DELETE = "delete";

    private Context context;

    private ArrayList<Tag> tags;

    public TagsRecyclerViewAdapter(Context context, ArrayList<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    public Tag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_in_list_tags, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.tag_name.setText(tags.get(position).getName());

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(context);

                // The title is start text, space, tag name, space, end text. Non-cancelable means
                // back or an outside tap won't close it, so one of the two buttons must be chosen.
                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle(context.getString(R.string.tags_activity_delete_dialog_title_start) + " " + getItem(position).getName() + " " + context.getString(R.string.tags_activity_delete_dialog_title_end))
                        .setPositiveButton(R.string.tags_activity_delete_dialog_positive_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The task gets mode, name and id as strings. It is
                                        // started before the local removal so that
                                        // getItem(position) still refers to the tag being deleted;
                                        // removing first would pass the next tag's data.
                                        new appDataTagAsyncTask(context).execute(KEY_MODE_DELETE, getItem(position).getName(), String.valueOf(getItem(position).getId()));
                                        tags.remove(position);
                                        notifyDataSetChanged();
                                        // Shrinks the backing array to the new size; it has no
                                        // effect on what is displayed.
                                        tags.trimToSize();
                                    }
                                })
                        .setNegativeButton(R.string.tags_activity_delete_dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tag_name;
        TextView delete;

        ItemViewHolder(View itemView) {
            super(itemView);

            tag_name = (TextView) itemView.findViewById(R.id.tags_activity_tag_name_in_item);
            delete = (TextView) itemView.findViewById(R.id.tags_activity_text_delete);

        }
    }
}
