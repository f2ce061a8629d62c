package app.home

import app.media.TvShow

class TvShowSelectAction(val fragment: HomeFragment):  (TvShow) -> Unit {
	override fun invoke(p1: TvShow) {
		// Opening a show also passes whether the player is muted.
		fragment.navigator().showMuteSettings(p1.id, fragment.getSettings().muted)
	}
	
}
