package ua.pp.erickmoroz.mnotes.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A note: a row of the note table. Latitude and longitude are null when the note has no place,
 * and the colour stays null until set, so that the table's default applies.
 */
public class Note {
    private int id;
    private ArrayList<String> tagName = new ArrayList<>();
    private String note;
    private Double latitude;
    private Double longitude;
    private String color;
    private boolean trash;
    private boolean archive;
    private String address = "";
    private String dateEdited;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getTagName() {
        return tagName;
    }

    // The tag_name column holds the tag names as a JSON array, "[]" for a note without tags
    public String getTagsNamesInJsonArrayString() {
        return new JSONArray(tagName).toString();
    }

    public void setTagsNamesFromJsonArrayString(String json) {
        tagName = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) tagName.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDateEdited() {
        return dateEdited;
    }

    public void setDateEdited(String dateEdited) {
        this.dateEdited = dateEdited;
    }
}
