package ua.pp.erickmoroz.mnotes.Adapters;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

import ua.pp.erickmoroz.mnotes.NoteActivity;
import ua.pp.erickmoroz.mnotes.Objects.Note;
import ua.pp.erickmoroz.mnotes.R;

public class NotesRecyclerViewAdapter extends RecyclerView.Adapter<NotesRecyclerViewAdapter.ItemViewHolder> {

    // Strings which will be used in adapter
    private final static String KEY_MODE = "mode";
    private final static String KEY_MODE_READ = "read";
    private final static String KEY_FROM = "from";
    private final static String KEY_FROM_LIST = "list";
    private final static String KEY_ID = "id";
    private final static String KEY_ADDRESS_AT = "at ";

    //A list with notes which will be displayed
    private ArrayList<Note> notes;

    //A list with tags from one note
    private ArrayList<String> noteTags;

    public NotesRecyclerViewAdapter(ArrayList<Note> notes) {
        this.notes = notes;
    }

    //A method which will update the current list with notes
    public void updateNotesList(ArrayList<Note> notes) {
        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    //A method which return one note from the list on the position
    public Note getItem(int position) {
        return notes.get(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Creating a view from layout item_in_list_notes
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_in_list_notes, viewGroup, false);

        //Assign layout to ItemViewHolder
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int i) {
        /*
        * Takes the tags of a note into noteTags and
        * sets them to the TagGroup of the item
        */
        noteTags = notes.get(i).getTagName();
        itemViewHolder.tags.setTags(noteTags);

        //If Length of note text is larger than 75 symbols will cut it and add "..."
        if(notes.get(i).getNote().length() > 75) {
            itemViewHolder.note_text.setText(notes.get(i).getNote().substring(0, 70) + " ...");
        } else {
            itemViewHolder.note_text.setText(notes.get(i).getNote());
        }

        //Checks if a note has address, if so set the "at [address]" otherwise set "without address"
        if (notes.get(i).getAddress().isEmpty()) {
            itemViewHolder.note_address.setText(R.string.rvna_without_address);
        } else {
            itemViewHolder.note_address.setText(KEY_ADDRESS_AT  + notes.get(i).getAddress());
        }

        //Checks if a note has color, if so set in color line background to note color
        if (notes.get(i).getColor() != null) {
            itemViewHolder.color_line.setBackgroundColor(Color.parseColor(notes.get(i).getColor()));
        }

        //Handling a click in item of the list
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), NoteActivity.class)
                    .putExtra(KEY_MODE, KEY_MODE_READ) // The mode which will be used in NoteActivity
                    .putExtra(KEY_FROM, KEY_FROM_LIST) // From where we open a note
                    .putExtra(KEY_ID, getItem(i).getId())); // and Id of a note
            }
        });

    }

    //Creating a Static class for representing item in list
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        ImageView color_line;
        TagGroup tags;
        TextView note_text, note_address;

        ItemViewHolder (View itemView) {
            super(itemView);

            //region Initialization all elements in Item
            cv = (CardView) itemView.findViewById(R.id.cv_item_in_list_notes);
            color_line = (ImageView) itemView.findViewById(R.id.color_line_item_in_list_notes);
            tags = (TagGroup) itemView.findViewById(R.id.tag_group_item_in_list_notes);
            note_text = (TextView) itemView.findViewById(R.id.note_text_item_in_list_notes);
            note_address = (TextView) itemView.findViewById(R.id.note_address_item_in_list_notes);
            //endregion
        }
    }

}
