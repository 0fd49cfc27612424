/*
 * Lists the default playlist followed by every named playlist, and exports the selected one
 * through PlaylistHelper.exportPlaylist.
 */
package com.xiaomi.miui.music.player;

import android.content.Context;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;

/** Provides options to backup a playlist */
public class ExportPlaylistDialog extends com.afollestad.materialdialogs.MaterialDialog.Builder {

	public ExportPlaylistDialog(final Context ctxt) {
		super(ctxt);
		title(Html.fromHtml(ctxt.getString(R.string.export_playlist_for_backup)));
		content(Html.fromHtml(ctxt.getString(R.string.export_playlist_backup_explain)));
		ArrayList<CharSequence> sa = new ArrayList<>();
		sa.add(PlaylistStore.getDefaultPlaylist(ctxt).name);
		for(String s:PlaylistStore.getPlaylistNames(ctxt)) {
			sa.add(s);
		}
		items(sa);
		itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {

			@Override
			public void onSelection(com.afollestad.materialdialogs.MaterialDialog d, View arg1, int pos, CharSequence arg3) {
				// Position 0 is the default playlist; any other position is shifted down by one
				// into a freshly read name list, so position 3 maps to names.get(2). The lookup
				// goes through MusicActivity.instance rather than the constructor's context.
				Playlist p = pos == 0 ? PlaylistStore.getDefaultPlaylist(MusicActivity.instance) : PlaylistStore.getPlaylist(MusicActivity.instance , PlaylistStore.getPlaylistNames(MusicActivity.instance).get(pos - 1));
				PlaylistHelper.exportPlaylist(getContext().getApplicationContext(), p);
			}
		});
	}
}
