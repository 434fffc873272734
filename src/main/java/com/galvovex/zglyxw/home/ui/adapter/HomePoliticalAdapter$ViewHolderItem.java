/*
 * Holds one item view's LinearLayout container, which its view binding fills in.
 */
package com.galvovex.zglyxw.home.ui.adapter;

import android.widget.LinearLayout;

class HomePoliticalAdapter$ViewHolderItem
{
    LinearLayout listPoliticalArticlesContainer;
}
