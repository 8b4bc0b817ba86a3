/*
 * Holds a tag's database id and name. The no-argument and name-only constructors leave the id at 0
 * until setId. The two-argument form names an existing row, as DBHelperTest does for renames and
 * deletes.
 */
package ua.pp.erickmoroz.mnotes.Objects;

/**
 * A user tag: a row of the tag table.
 */
public class Tag {
    private int id;
    private String name;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    public Tag(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
