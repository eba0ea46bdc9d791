/*
 * Names the kinds of pull-down gesture events that PullDownModal sends to its handler.
 */
package se.renvoria.oltoppen.helpers

enum class EventKey {
	Translation,
	EnableScroll,
	Cancel,
	Reset,
	Finish
}
