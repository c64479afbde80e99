/*
 * Immutable value for a selectable reason, with an id, a display title and a flag saying whether a
 * comment may go with it.
 */
package com.synelia.entity;

public class Reason {

    private String id;
    private String title;
    private boolean commentable;

    public Reason(String id, String title, boolean commentable) {
        this.id = id;
        this.title = title;
        this.commentable = commentable;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCommentable() {
        return commentable;
    }
}
