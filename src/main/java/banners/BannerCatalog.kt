package banners

/** Every "more apps" banner the dashboard knows, by the id that R.array.more_apps_banners lists. */
object BannerCatalog {
    class Banner(val packageName: String, val drawableName: String, val link: String)

    /**
     * The link is the store details page for packageName.
     */
    private fun storeBanner(packageName: String, drawableName: String) =
        Banner(packageName, drawableName, "https://play.google.com/store/apps/details?id=$packageName")

    /**
     * Keys must match the ids R.array.more_apps_banners lists. drawableName names a drawable
     * resource.
     */
    val banners: Map<String, Banner> = mapOf(
        "dashboard" to storeBanner("com.pririrex.dashboard", "banner_dashboard"),
        "more_app_one" to storeBanner("com.example.moreapps.one", "banner_more_app_one"),
        "more_app_two" to storeBanner("com.example.moreapps.two", "banner_more_app_two"),
    )
}
