package com.zenvalin.magazine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvalin.magazine.activities.ShelfActivity;

import org.junit.Test;

public class StartTest extends ShelfTest {

    @Test
    public void launcherShowsEveryIssue() {
        ShelfActivity shelf = startShelf();
        RecyclerView grid = shelf.findViewById(R.id.recyler_view);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("Sign in", ((Button) shelf.findViewById(R.id.b_account)).getText().toString());
    }
}
