package com.hihonor.hivoice.audio.edit.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
 * The playback screen's edit button: the mark popup it opens renames and deletes the view's marks
 * and tells its host.
 */
@RunWith(RobolectricTestRunner.class)
public class EditButtonViewTest {
    private final List<String> calls = new ArrayList<>();

    private final EditButtonView.OnButtonClickListener listener = new EditButtonView.OnButtonClickListener() {
        @Override
        public void onClickButton(int id, Consumer<Integer> callback) {
        }

        @Override
        public void onSaveSelectedAudio() {
        }

        @Override
        public void onDeleteSelectedAudio() {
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
