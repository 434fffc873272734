/*
 * Butter Knife binding that looks up the container layout inside a source view and stores it on
 * the holder; unbind clears it and may run only once.
 */
package com.galvovex.zglyxw.home.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovex.zglyxw.R;

public class HomePoliticalAdapter$ViewHolderItem_ViewBinding
implements Unbinder
{
    private HomePoliticalAdapter$ViewHolderItem target;
    
    public HomePoliticalAdapter$ViewHolderItem_ViewBinding(HomePoliticalAdapter$ViewHolderItem target, View source)
    {
        this.target = target;
        // Fails during construction if the id is absent from the source view or the view is not a
        // LinearLayout.
        target.listPoliticalArticlesContainer = Utils.findRequiredViewAsType( source, R.id.list_political_articles_container, "field 'listPoliticalArticlesContainer'", LinearLayout.class );
    }
    
    @Override
    public void unbind()
    {
        HomePoliticalAdapter$ViewHolderItem target = this.target;
        if (target == null)
        {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        // Nulling the target first makes any second unbind call throw.
        this.target = null;

        target.listPoliticalArticlesContainer = null;
    }
}
