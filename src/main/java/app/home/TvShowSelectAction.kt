package app.home

import app.media.TvShow

class TvShowSelectAction(val fragment: HomeFragment):  (TvShow) -> Unit {
	override fun invoke(p1: TvShow) {
		// Opening a show also passes the current session's profile id.
		fragment.navigator().showMuteSettings(p1.id, fragment.getSettings().muted)
	}
	
}
