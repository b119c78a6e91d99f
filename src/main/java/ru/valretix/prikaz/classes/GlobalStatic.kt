package ru.valretix.prikaz.classes

import ru.valretix.prikaz.activities.ArticlesActivity
import ru.valretix.prikaz.activities.FavoriteActivity
import ru.valretix.prikaz.activities.PenaltyActivity
import ru.valretix.prikaz.activities.ProductsActivity
import ru.valretix.prikaz.activities.SignContentsActivity

/**
 * The running screens, so their fragments can reach their activity while detached. Each screen
 * sets itself on resume and clears itself on destroy. The @JvmField ones get no generated setter,
 * so it cannot clash with the setX functions their screens call.
 */
object GlobalStatic {

    var staticArticleActivity: ArticlesActivity? = null
    @JvmField var staticProductsActivity: ProductsActivity? = null
    @JvmField var staticFavoriteContentActivity: FavoriteActivity? = null
    @JvmField var staticSignContentActivity: SignContentsActivity? = null
    @JvmField var staticPenaltyContentActivity: PenaltyActivity? = null

    fun setStaticProductsActivity(activity: ProductsActivity?) {
        staticProductsActivity = activity
    }

    fun setStaticFavoriteContentActivity(activity: FavoriteActivity?) {
        staticFavoriteContentActivity = activity
    }

    fun setStaticSignContentActivity(activity: SignContentsActivity?) {
        staticSignContentActivity = activity
    }

    fun setStaticPenaltyContentActivity(activity: PenaltyActivity?) {
        staticPenaltyContentActivity = activity
    }
}
