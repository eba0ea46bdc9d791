/*
 * Carries one pull-down event: its kind and, for some kinds, a damped distance.
 */
package se.renvoria.oltoppen.helpers

data class PullDownEvents (
		var key: EventKey,
		var dist: Float = 0f
)
