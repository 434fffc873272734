/*
 * Checks the ButterKnife binding of HomePoliticalAdapter$ViewHolderItem against the
 * item_home_political layout.
 */
package com.galvovex.zglyxw.home.ui.adapter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galvovex.zglyxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePoliticalAdapterViewHolderItemTest {
    @Test
    public void bindSetsContainerAndUnbindsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflated with no parent, so view is the layout's root, and that root is what the
        // container field must receive.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_political, null);
        HomePoliticalAdapter$ViewHolderItem holder = new HomePoliticalAdapter$ViewHolderItem();
        Unbinder unbinder = ButterKnife.bind(holder, view);
        assertSame(view, holder.listPoliticalArticlesContainer);
        unbinder.unbind();
        // ButterKnife allows only one unbind; the second throws IllegalStateException.
        assertThrows(IllegalStateException.class, unbinder::unbind);
        // A bare FrameLayout lacks the required view, so binding throws IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> ButterKnife.bind(new HomePoliticalAdapter$ViewHolderItem(), new FrameLayout(context)));
    }
}
