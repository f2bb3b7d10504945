/*
 * Wraps an issue's parsed book.json object together with the magazine name. The constructor checks
 * that title and contents exist, and the getters read from the JSON on each call.
 */
package com.zenvalin.magazine.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An issue's book.json: title, id and contents, the list of its HTML pages.
 */
public class Book {

    private final JSONObject book;
    private final String magazineName;

    public Book(JSONObject book, String magazineName) throws JSONException {
        this.book = book;
        this.magazineName = magazineName;
        // These reads only validate: a missing title or contents array throws JSONException, so
        // every constructed Book has the contents array that getContents walks.
        book.getString("title");
        book.getJSONArray("contents");
    }

    public String getTitle() {
        return book.optString("title");
    }

    public String getID() {
        return book.optString("id");
    }

    public String getMagazineName() {
        return magazineName;
    }

    public List<String> getContents() {
        List<String> contents = new ArrayList<>();
        JSONArray array = book.optJSONArray("contents");
        for (int index = 0; index < array.length(); index++) {
            contents.add(array.optString(index));
        }
        return contents;
    }

    public JSONObject toJSON() throws JSONException {
        // Rebuilt from its text form, so the caller gets a separate object and changing it leaves
        // this book's JSON as it was.
        return new JSONObject(book.toString());
    }
}
