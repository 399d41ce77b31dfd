/*
 * Turns an incoming deep link Uri into in-app navigation and reports whether it was handled. eval
 * first records the UTM query values, then processDeepLink matches the host case-insensitively.
 * Matched hosts either open a module directly through RedirectController or build a Redirect with
 * the private factory helpers and hand it to RedirectEvaluator. Hosts that match nothing, or whose
 * module is disabled for liveStream and reminder, fall through to app-link handling of website
 * paths. The webview branch stores its target in webViewRedirect before redirecting, so the
 * receiving side can read it from this object.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FilterCriteria
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Redirect.RedirectType
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController

@Suppress("UNUSED_PARAMETER")
object DeepLinkRedirect {

    /* URL a ser aberta na WebView pelo deep link "webview" */
    @JvmStatic
    var webViewRedirect: String = ""
        private set

    /**
     * Each UTM value stays an empty string unless its parameter is present and non-empty, so
     * setUtm always receives three non-null strings. It is called before any navigation happens.
     */
    @JvmStatic
    fun eval(uri: Uri, activity: Activity, code: Int): Boolean {
        var utmSource = ""
        // The substring test on the whole URI is only a quick filter; getQueryParameter decides.
        // For example, with ?utm_source=&x=1 the value is empty, so utmSource stays "".
        if (uri.toString().contains("utm_source") && !uri.getQueryParameter("utm_source").isNullOrEmpty()) {
            utmSource = uri.getQueryParameter("utm_source")?:""
        }
        var utmMedium = ""
        if (uri.toString().contains("utm_medium") && !uri.getQueryParameter("utm_medium").isNullOrEmpty()) {
            utmMedium = uri.getQueryParameter("utm_medium")?:""
        }

        var utmCampaign = ""
        if (uri.toString().contains("utm_campaign") && !uri.getQueryParameter("utm_campaign").isNullOrEmpty()) {
            utmCampaign = uri.getQueryParameter("utm_campaign")?:""
        }

        ExternalApis.setUtm(utmSource, utmMedium, utmCampaign)

        return processDeepLink(uri, activity, code)
    }

    /**
     * Cria um objeto de redirecionamento com uma query específica.
     */
    private fun createRedirectWithApiQuery(type: Int, apiQuery: String?, orderBy: String?, title: String? = null): Redirect {
        // A null apiQuery or orderBy leaves the SearchCriteria default in place, while searchApi
        // is always forced to "base". The title stays null unless the caller passes one.
        val redirect = Redirect(type)
        val searchCriteria = SearchCriteria()
        apiQuery?.let { searchCriteria.apiQuery = it }
        orderBy?.let { searchCriteria.orderBy = it }
        searchCriteria.searchApi = "base"
        redirect.searchCriteria = searchCriteria
        redirect.title = title

        return redirect
    }

    /**
     *Cria um objeto de redirecionamento para busca
    */
    private fun createRedirectWithQuery(query: String?, orderBy: String?): Redirect {
        // The search text is also used as the screen title, so a null query gives a null title.
        val redirect = Redirect(RedirectType.Fulltext)
        val searchCriteria = SearchCriteria()
        query?.let { searchCriteria.query = it }
        orderBy?.let { searchCriteria.orderBy = it }
        redirect.searchCriteria = searchCriteria
        redirect.title = query

        return redirect
    }

    /**
     * Cria um objeto de redirecionamento com um filtro de coleção.
     */
    private fun createRedirectWithFilter(type: Int, collection: String?, orderBy: String?): Redirect {
        val redirect = Redirect(type)
        val searchCriteria = SearchCriteria()
        // A FilterCriteria is attached only when a collection value exists; otherwise
        // searchCriteria.filter keeps its default.
        collection?.let { searchCriteria.filter = FilterCriteria().apply {
            this.collection = it
        } }
        orderBy?.let { searchCriteria.orderBy = it }
        redirect.searchCriteria = searchCriteria

        return redirect
    }

    /**
     * Resgata o path de uma URL.
     */
    private fun getPath(uri: Uri): String = if (uri.pathSegments.isEmpty()) {
        ""
    } else {
        // Only the leading slash is dropped, so inner slashes stay: "/dogs/food" gives
        // "dogs/food". A bare "/" has no segments and gives "".
        uri.path?.substring(1).orEmpty()
    }

    /**
     * Resgata o parâmetro "orderby".
     */
    private fun getOrderBy(uri: Uri): String? = uri.getQueryParameter("orderby")

    /**
     * Procura e monta a query de uma URL excepto o "orderby"
     */
    private fun getUriQuery(uri: Uri): String = uri.query?.replace(Regex("(\\?|&)?orderby=[^&#]+"), "").let {
        // The regex removes each orderby=value pair together with the separator in front of it,
        // for example "a=1&orderby=price&b=2" becomes "?a=1&b=2". A missing or emptied query gives
        // "".
        if (!it.isNullOrEmpty()) {
            "?$it"
        } else {
            ""
        }
    }

    /**
     * The query string without orderby and the orderby value are computed once and shared by every
     * search-style branch below. Branches that return end the method; the others continue to the
     * app-link block.
     */
    private fun processDeepLink(uri: Uri, activity: Activity, code: Int): Boolean {
        val queryString = getUriQuery(uri)
        val orderBy = getOrderBy(uri)
        when {
            /* Encaminha para página inicial */
            uri.host.equals("home", true) -> return true

            /* Encaminha para produto */
            uri.host.equals("product", true) -> run {
                RedirectController.redirect(activity, ModuleName.PRODUCT, code, uri)
                return true
            }

            /* Encaminha para Carrinho */
            uri.host.equals("cart", true) -> {
                // The first path segment, if there is one, becomes the cart id; otherwise a null
                // cart is passed.
                var cart: Cart? = null
                if (uri.pathSegments.size >= 1) {
                    cart = Cart().apply {
                        id = uri.pathSegments[0]
                    }
                }
                RedirectController.redirect(activity, ModuleName.CART, cart)
                return true
            }

            /* Encaminha para Buscas de Categorias */
            uri.host.equals("category", true) -> return if (uri.pathSegments.isEmpty()) {
                RedirectEvaluator.evaluate(activity, Redirect(RedirectType.CategoryTree))
            } else {
                // The path and the remaining query form the API query, for example
                // category/dogs/food?x=1 gives "dogs/food?x=1".
                RedirectEvaluator.evaluate(activity, createRedirectWithApiQuery(RedirectType.Category, getPath(uri) + queryString, orderBy))
            }

            /* Encaminha para Buscas por apiquery ou marca */
            uri.host.equals("apiquery", true) || uri.host.equals("brand", true) -> {
                // A path or a query is required. The title is the path with its first character
                // uppercased, so "royal" gives "Royal"; a link with only a query gets an empty
                // title.
                if (!uri.pathSegments.isEmpty() || !uri.query.isNullOrEmpty()) {
                    val pathName = getPath(uri)
                    return RedirectEvaluator.evaluate(activity,
                            createRedirectWithApiQuery(RedirectType.BrandRedirect,
                                    pathName + queryString, orderBy,
                                    pathName.replaceFirstChar { it.uppercase() })
                    )
                }
                return false
            }

            /* Encaminha para Coleções */
            uri.host.equals("collection", true) -> return if (uri.queryParameterNames.contains("filter")) {
                // The mere presence of a "filter" key chooses filter-based criteria, and its value
                // becomes the collection.
                RedirectEvaluator.evaluate(activity, createRedirectWithFilter(RedirectType.Collection, uri.getQueryParameter("filter"), orderBy))
            } else {
                RedirectEvaluator.evaluate(activity, createRedirectWithApiQuery(RedirectType.Collection, getPath(uri) + queryString, orderBy))
            }

            /* Encaminha para Busca */
            uri.host.equals("search", true) -> return if (uri.pathSegments.isEmpty()) {
                false
            } else {
                // The whole path is the full-text query, so search/dog/food searches for
                // "dog/food".
                RedirectEvaluator.evaluate(activity, createRedirectWithQuery(getPath(uri), orderBy))
            }

            /* Encaminha para Pedidos */
            uri.host.equals("order", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.OrderList))

            /* Encaminha para Perfil */
            uri.host.equals("profile", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.Profile))

            /* Encaminha para Lista de Lojas */
            uri.host.equals("map", true) -> {
                // A disabled store map module makes the link unhandled.
                if (RedirectController.isEnabled(ModuleName.STORE_MAP).not()) {
                    return false
                }
                if (uri.pathSegments.isNotEmpty()) {
                    try {
                        // A numeric first segment opens the map with that id. A non-numeric one
                        // throws in toInt, and the catch falls back to the plain map below.
                        RedirectController.redirect(activity, ModuleName.STORE_MAP, code, uri.pathSegments[0].toInt())
                        return true
                    } catch (ignore: Exception) {
                    }
                }
                RedirectController.redirect(activity, ModuleName.STORE_MAP)

                return true
            }

            /* Encaminha para Central de Ajuda */
            uri.host.equals("callcenter", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.CallCenter))

            /* Encaminha para Central de Mensagens */
            uri.host.equals("messages", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.Messages))

            /* Encaminha para Custom Page */
            uri.host.equals("page", true) -> return if (uri.pathSegments.isEmpty()) {
                false
            } else {
                try {
                    // A non-numeric page id makes toInt throw, and the link is reported as
                    // unhandled.
                    val redirect = Redirect(RedirectType.CustomPage).apply { customPageId = uri.pathSegments[0].toInt() }
                    RedirectEvaluator.evaluate(activity, redirect,)
                } catch (ignore: Exception) {
                    false
                }

            }

            /* Encaminha para Avaliação de app */
            uri.host.equals("userratings", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.Ratings))

            /* Encaminha para Assistência Técnica */
            uri.host.equals("technicalassistance", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.TechnicalAssistance))

            /* Encaminha para Programa de recompensas */
            uri.host.equals("rewardprogram", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.CRMCobasi))

            /* Encaminha para FAQ */
            uri.host.equals("faq", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.FrequentlyAskedQuestions))

            /* Encaminha para Incidentes */
            uri.host.equals("incidents", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.Incident))

            /* Encaminha LiveStream */
            uri.host.equals("liveStream", true) -> RedirectController.isEnabled(ModuleName.LIVE_STREAM).let{
                // When the module is disabled, this branch produces no result and control
                // continues to the app-link block instead of returning false. Because matching
                // ignores case, "livestream" also matches.
                if(it){
                    RedirectController.redirect(activity, ModuleName.LIVE_STREAM)
                    return true
                }
            }

            /* Encaminha para os lembretes */
            uri.host.equals("reminder", true) -> RedirectController.isEnabled(ModuleName.REMINDERS).let{
                if (it) {
                    RedirectController.redirect(
                        activity,
                        ModuleName.REMINDERS,
                        uri.pathSegments.firstOrNull()
                    )
                    return true
                }
            }

            /* Encaminha para a lista de marcas */
            uri.host.equals("brandlist", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.BrandsList))

            /* Encaminha para a lista de marcas em destaque */
            uri.host.equals("featuredbrands", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.BrandsPage))

            /* Encaminha para WebView */
            uri.host.equals("webview", true) -> {
                return if (uri.pathSegments.size < 1) {
                    false
                } else {
                    // The value must be stored before the redirect, because the receiver is given
                    // this object rather than the URL itself.
                    webViewRedirect = uri.pathSegments[0]
                    RedirectController.redirect(activity, ModuleName.CUSTOM_PAGE, this)
                    return true
                }
            }

            /* Encaminha para a lista de desejos */
            uri.host.equals("wishlist", true) -> return RedirectEvaluator.evaluate(activity, Redirect(RedirectType.Favorites))
        }

        /* App links: paths do site convertidos em produto ou busca por categoria */
        uri.path?.let { path ->

            if (path.isNotBlank()) {
                // A path whose last non-empty segment is "p" is treated as a product page and
                // rewritten as a product deep link.
                if(getAppLinksProduct(path) != null) {
                    RedirectController.redirect(
                        activity,
                        ModuleName.PRODUCT,
                        code,
                        appLinksToDeepLinkUri(uri)
                    )
                    return true
                }

                // The query must be exactly "map=productClusterIds". One "c," is added per extra
                // segment, so "/123/456" gives "123/456?map=c,productClusterIds".
                if (path != "/" && uri.query == "map=productClusterIds") {
                    RedirectEvaluator.evaluate(
                        activity,
                        createRedirectWithApiQuery(
                            RedirectType.Collection,
                            getPath(uri) + "?map=" + "c,".repeat(uri.pathSegments.size - 1) + "productClusterIds",
                            null)
                    )
                    return true
                }

                if (path != "/") {
                    // Any other non-root path becomes a category-style collection search, so
                    // "/dogs/food" gives "dogs/food?map=c,c".
                    RedirectEvaluator.evaluate(
                        activity,
                        createRedirectWithApiQuery(
                            RedirectType.Collection,
                            getPath(uri) + "?map=" + "c,".repeat(uri.pathSegments.size - 1) + "c",
                            null)
                    )
                    return true
                }

            }
        }

        // Reached for unknown hosts with no usable path, or with a root path.
        return false
    }

    /**
     * Returns the first non-empty segment when the last one is "p": "/racao-x/p" gives "racao-x",
     * and "/a/b/p" gives "a".
     */
    private fun getAppLinksProduct(path: String?): String? {
        if(path == null) { return null }
        val segments = path.split("/").filter { it != "" }

        return if(segments.isNotEmpty() && segments.last() == "p"){
            segments.firstOrNull()
        } else {
            null
        }
    }

    private fun appLinksToDeepLinkUri(uri: Uri): Uri? {
        val segments = uri.path?.split("/")?.filter { it != "" }

        return if(segments != null && segments.first().isNotEmpty() && segments.last() == "p") {
             Uri.parse("${uri.scheme}://${uri.host}/product/${segments.first()}")
        } else {
            null
        }
    }
}
