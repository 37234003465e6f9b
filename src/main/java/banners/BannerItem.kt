package banners

/** A "more apps" banner: its artwork and the link a tap opens. */
data class BannerItem(val drawable: Int, val link: String)
