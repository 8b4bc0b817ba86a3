/*
 * Two callbacks: one when a task starts, one when it finishes with an Integer result and a list of
 * tags.
 */
package ua.pp.erickmoroz.mnotes.Listeners;

import java.util.ArrayList;

import ua.pp.erickmoroz.mnotes.Objects.Tag;

public interface appDataTagTaskListener {
    public void onDataTagTaskStarted();
    public void onDataTagTaskFinished(Integer result, ArrayList<Tag> tags);
}
