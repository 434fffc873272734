/*
 * Robolectric tests of the adapter f, judged through LocalMedia flags, list contents, observer
 * events, view holders and click listeners. The static picker settings in PictureSelectionConfig
 * and b_2 serve as input. Those settings outlive a test, so tearDown clears the image loader, puts
 * in a fresh style object and removes the layout injected for key 9.
 */
package com.luck.picture.lib.d.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.config.b_2;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.o.q;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so these items start unflagged each time.
     */
    private final LocalMedia image = new LocalMedia(1, "/a.jpg", "image/jpeg");
    private final LocalMedia video = new LocalMedia(2, "/b.mp4", "video/mp4");
    private final LocalMedia edited = new LocalMedia(3, "/c.jpg", "image/jpeg");

    @After
    public void tearDown() {
        PictureSelectionConfig.a = null;
        PictureSelectionConfig.f = new PictureSelectorStyle();
        b_2.setLayout(9, 0);
    }

    private f.ViewHolder holder(f adapter) {
        return adapter.onCreateViewHolder(new FrameLayout(context), 0);
    }

    @Test
    public void singleSelectListMarksAndRemoves() {
        // Both flags are set before construction, and the next assertion expects a single-select
        // adapter to have cleared them.
        image.P(true);
        image.i0(true);
        f adapter = new f(false, Arrays.asList(image, video));
        assertFalse(image.B() || image.J());
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add("changed " + start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start);
            }
        });
        // Adding edited is expected to give one insert at index 2 and no change event, and j() to
        // read 2.
        adapter.f(edited);
        assertEquals(Arrays.asList(image, video, edited), adapter.i());
        assertEquals(List.of("inserted 2"), events);
        assertEquals(2, adapter.j());
        // A new item that shares only the id 2 with video is passed; j() is expected to become 1,
        // video's index, and edited to be unchecked.
        adapter.k(new LocalMedia(2, "/other.mp4", "video/mp4"));
        assertEquals(1, adapter.j());
        assertFalse(edited.B());
        // In single-select mode, video is expected to leave the list, and j() then reads -1.
        adapter.n(video);
        assertEquals(Arrays.asList(image, edited), adapter.i());
        assertEquals(-1, adapter.j());
        adapter.g();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void multiSelectListMasksAndRemarks() {
        // In multi-select mode, n(image) is expected to keep image but mask it, and f(image) to
        // unmask and check it without adding a second copy.
        f adapter = new f(true, Arrays.asList(image, video));
        adapter.n(image);
        assertTrue(image.J());
        assertEquals(2, adapter.getItemCount());
        adapter.f(image);
        assertFalse(image.J());
        assertTrue(image.B());
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.j());
    }

    @Test
    public void holderUsesLayoutAndStyle() {
        f adapter = new f(false, new ArrayList<>());
        // With style values at 0 and nothing injected for key 9, the built-in editor icon and
        // border frame are expected, and not the 123 px size used later.
        f.ViewHolder plain = holder(adapter);
        assertEquals(R.drawable.ps_ic_editor, shadowOf(plain.ivEditor.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ps_preview_gallery_frame, shadowOf(plain.viewBorder.getBackground()).getCreatedFromResId());
        assertFalse(plain.itemView.getLayoutParams().width == 123);
        // The injected layout is recognised by its root id; 0 is set straight after so the style
        // checks use the built-in layout.
        b_2.setLayout(9, R.layout.item_home_political);
        assertEquals(R.id.list_political_articles_container, holder(adapter).itemView.getId());
        b_2.setLayout(9, 0);

        // The style object is the shared static one, so these values reach the next holder: 123 px
        // is expected for both width and height.
        SelectMainStyle style = PictureSelectionConfig.f.c();
        style.setEditorIcon(R.drawable.ps_ic_video_play);
        style.setBorderBackground(R.drawable.ps_ic_editor);
        style.setItemSize(123);
        f.ViewHolder styled = holder(adapter);
        assertEquals(R.drawable.ps_ic_video_play, shadowOf(styled.ivEditor.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ps_ic_editor, shadowOf(styled.viewBorder.getBackground()).getCreatedFromResId());
        assertEquals(123, styled.itemView.getLayoutParams().width);
        assertEquals(123, styled.itemView.getLayoutParams().height);
    }

    @Test
    public void bindingShowsStateLoadsAndClicks() {
        List<String> loaded = new ArrayList<>();
        PictureSelectionConfig.a = (ctx, url, imageView) -> loaded.add(url);
        edited.setEditedPath("/c-edited.jpg");
        f adapter = new f(true, Arrays.asList(image, video, edited));
        // image is checked and video masked before binding; image expects a transparent filter
        // with its border, and video a half-white filter, no border and the play icon.
        adapter.k(image);
        adapter.n(video);
        f.ViewHolder holder = holder(adapter);

        adapter.onBindViewHolder(holder, 0);
        assertEquals(q.g(context, R.color.ps_color_transparent), holder.ivImage.getColorFilter());
        assertEquals(View.VISIBLE, holder.viewBorder.getVisibility());
        assertEquals(View.GONE, holder.ivPlay.getVisibility());
        assertEquals(View.GONE, holder.ivEditor.getVisibility());

        adapter.onBindViewHolder(holder, 1);
        assertEquals(q.g(context, R.color.ps_color_half_white), holder.ivImage.getColorFilter());
        assertEquals(View.GONE, holder.viewBorder.getVisibility());
        assertEquals(View.VISIBLE, holder.ivPlay.getVisibility());

        adapter.onBindViewHolder(holder, 2);
        // edited has an edited path, so its editor icon shows and the loader gets /c-edited.jpg
        // instead of /c.jpg.
        assertEquals(View.VISIBLE, holder.ivEditor.getVisibility());
        assertEquals(Arrays.asList("/a.jpg", "/b.mp4", "/c-edited.jpg"), loaded);

        List<Object> clicks = new ArrayList<>();
        adapter.o((position, media, v) -> clicks.add(media));
        adapter.p((RecyclerView.ViewHolder h, int position, View v) -> clicks.add(h));
        // The holder was last bound at position 2, so a click delivers edited and a long click the
        // holder; true means the long click was handled.
        holder.itemView.performClick();
        assertTrue(holder.itemView.performLongClick());
        assertEquals(Arrays.asList(edited, holder), clicks);
    }
}
