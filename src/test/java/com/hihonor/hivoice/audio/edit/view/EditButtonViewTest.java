package com.hihonor.hivoice.audio.edit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The playback screen's edit button: its host is asked first, then the cut popup offers to save
 * or delete the selected area.
 */
@RunWith(RobolectricTestRunner.class)
public class EditButtonViewTest {
    private final List<String> calls = new ArrayList<>();

    private Consumer<Integer> openPopup;

    private final EditButtonView.OnButtonClickListener listener = new EditButtonView.OnButtonClickListener() {
        @Override
        public void onClickButton(int id, Consumer<Integer> callback) {
            calls.add("click " + id);
            openPopup = callback;
        }

        @Override
        public void onSaveSelectedAudio() {
            calls.add("save");
        }

        @Override
        public void onDeleteSelectedAudio() {
            calls.add("delete");
        }

        @Override
        public void onMarkListItemClick(VoiceMarkEntity entity) {
        }

        @Override
        public void onRenameVoiceMarkInfo(VoiceMarkEntity entity) {
            calls.add("rename " + entity.getCount());
        }

        @Override
        public void onRemoveVoiceMarkInfo(VoiceMarkEntity entity) {
            calls.add("remove " + entity.getCount());
        }
    };

    @Test
    public void cutPopupSavesOrDeletesTheSelectedArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditButtonView view = new EditButtonView(activity);
        activity.setContentView(view);
        view.setOnButtonClickListener(listener);

        view.findViewById(R.id.edit_button_layout).performClick();
        assertEquals("click " + EditButtonView.EDIT_BUTTON_ID, calls.get(0));
        assertFalse(view.cutListPopup != null && view.cutListPopup.isShowing());

        openPopup.accept(EditButtonView.EDIT_BUTTON_ID);
        assertTrue(view.cutListPopup.isShowing());
        assertEquals(activity.getString(R.string.save_selected_area), view.cutListPopup.adapter.getItem(0));
        view.cutListPopup.performItemClick(0);
        assertFalse(view.cutListPopup.isShowing());

        openPopup.accept(EditButtonView.EDIT_BUTTON_ID);
        view.cutListPopup.performItemClick(1);
        assertEquals(List.of("click 0", "save", "delete"), calls);
    }

    @Test
    public void markPopupRenamesAndDeletesTheViewsMarks() {
        EditButtonView view = new EditButtonView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setOnButtonClickListener(listener);
        VoiceMarkEntity first = new VoiceMarkEntity(1, "001", 1.5f);
        view.setMaskList(List.of(first, new VoiceMarkEntity(2, "002", 4f)));
        // The callback that showMarkListPopup hands to the mark popup.
        AudioInfoPopWindow.TagOperationCallback callback = new EditButtonView$2(view);

        VoiceMarkEntity renamed = new VoiceMarkEntity(2, "chorus", 4f);
        callback.onRename(renamed);
        callback.onDelete(first);

        assertEquals(List.of(renamed), view.getMarkList());
        assertEquals(List.of("rename 2", "remove 1"), calls);
    }
}
