/*
 * Checks the love letter shown in tv_note on the main screen and in DLoveNoteTab, and the text
 * that sharing sends. The letter greets one lover, carries the LOVE_LETTER text, states the time
 * together and is signed by the other lover; the shared text adds the hashtag line. Tests read it
 * either from the view or, through sharedText, from the chooser intent the activity started.
 */
package com.fennolor.lite.beentogether;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Fragment.DLoveNoteTab;

import org.junit.Test;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoveNoteTest extends TestSupport {

    /** The text of the letter in the send chooser the activity started last. */
    private static String sharedText(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one share.
        // The two action checks fail any share that is not a chooser wrapping ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void letterIsAddressedWrittenCountedAndSigned() {
        // The expected wording matches splitting 403 days as 365 + 30 + 7 + 1. Only the prefix is
        // checked, so text after it may vary.
        storeStart(403);
        PrefHelper.setVal("LOVE_LETTER", "Miss you");
        MainActivity activity = started();
        String[] lines = text(activity, R.id.tv_note).split("\n");
        assertEquals("Dear Lover 2,", lines[0]);
        assertEquals("Miss you", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("We have been together for 1 year 1 month 1 week 1 day"));
        assertEquals("With love, Lover 1", lines[3]);
        assertEquals("#BeenTogether #LoveDays", text(activity, R.id.tv_hashtag));

        // 806 = 2 x 365 + 2 x 30 + 2 x 7 + 2. After the start is moved, idling is enough for the
        // running screen to rewrite the note without being reopened.
        moveStart(806);
        idle(1000);
        assertTrue(text(activity, R.id.tv_note), text(activity, R.id.tv_note).contains("for 2 years 2 months 2 weeks 2 days"));
    }

    @Test
    public void shareButtonSendsTheLetterWithTheHashtag() {
        MainActivity activity = started();
        click(activity, R.id.btn_share_note);
        String letter = sharedText(activity);
        // With no LOVE_LETTER stored, the message line is left out, so the greeting is followed
        // directly by the time line.
        assertTrue(letter, letter.startsWith("Dear Lover 2,\nWe have been together for "));
        assertTrue(letter, letter.endsWith("\nWith love, Lover 1\n#BeenTogether #LoveDays"));
    }

    @Test
    public void editMenuEditsSwapsAndShares() {
        MainActivity activity = started();
        click(activity, R.id.btn_note_edit);
        chooseItem(0);
        submitText("Forever yours");
        assertEquals("Forever yours", PrefHelper.getStringVal("LOVE_LETTER"));
        assertEquals("Forever yours", text(activity, R.id.tv_note).split("\n")[1]);

        click(activity, R.id.btn_note_edit);
        // Item 1 swaps the sides: the letter now goes to Lover 1 and is signed by Lover 2, and the
        // share from item 2 follows the swap.
        chooseItem(1);
        assertTrue(text(activity, R.id.tv_note).startsWith("Dear Lover 1,\nForever yours"));
        assertTrue(text(activity, R.id.tv_note).endsWith("With love, Lover 2"));

        click(activity, R.id.btn_note_edit);
        chooseItem(2);
        assertTrue(sharedText(activity).startsWith("Dear Lover 1,\nForever yours\n"));
    }

    @Test
    public void noteTabShowsAndSharesTheSameLetter() {
        MainActivity activity = started();
        DLoveNoteTab tab = new DLoveNoteTab();
        // commitNow adds the tab straight away, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View card = tab.getView();
        // The tab's letter starts with the same greeting line as the main screen's.
        assertEquals(text(activity, R.id.tv_note).split("\n")[0], ((TextView) card.findViewById(R.id.tv_note)).getText().toString().split("\n")[0]);
        card.findViewById(R.id.btn_share_note).performClick();
        assertTrue(sharedText(activity).endsWith("With love, Lover 1\n#BeenTogether #LoveDays"));
    }
}
