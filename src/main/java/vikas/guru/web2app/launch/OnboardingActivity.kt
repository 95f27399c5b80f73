/*
 * Runs a three-page onboarding screen built entirely in code: a ViewPager2 of PageView pages over
 * an AuroraView backdrop, with a worm dot indicator, a Skip label and a main button stacked on
 * top. Pager scroll callbacks turn position plus offset into a fractional page index, and accentAt
 * blends neighbouring page accents from it so backdrop, dots and button recolor together. Page
 * selection replays that page's entry animation and swaps the button label. Skip and the last-page
 * button both end in finishOnboarding, which stores the completion flag before opening
 * LauncherActivity and closing this screen.
 */
package vikas.guru.web2app.launch

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import kotlin.math.abs

/**
 * Animated onboarding tour. Completing or skipping it sets the onboarding_done_v1
 * flag and continues to LauncherActivity.
 *
 * Experience notes:
 *  - Each page has a layered hero: an animated gradient "aurora" backdrop tinted
 *    by the page accent, a pulsing soft glow, and the glyph on a floating
 *    accent-tinted disc.
 *  - Pager turns get a depth/parallax transform (hero and text travel at
 *    different rates, inactive cards shrink and fade).
 *  - Dots are a "worm" indicator that streaks toward the page you're heading to;
 *    the accent (backdrop, dots, button fill) interpolates through the hues in
 *    lock-step with the swipe, and Skip fades out towards the last page.
 *  - The button label morphs ("Next" -> "Get Started") with a scale/alpha swap.
 *  - Content animates in with a spring when a page is selected, plus looping
 *    float/pulse on the hero.
 */
class OnboardingActivity : AppCompatActivity() {

    /**
     * isDone and markDone read and write the same preference file and key; isDone returns false
     * until markDone has run, because false is the default for a missing key.
     */
    companion object {
        private const val PREFS = "w2a_prefs"
        private const val KEY = "onboarding_done_v1"

        fun isDone(ctx: Context) =
            ctx.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY, false)

        fun markDone(ctx: Context) {
            // apply() writes to disk in the background, but the in-memory preferences update at
            // once, so an isDone call made right after returns true.
            ctx.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
        }
    }

    /**
     * accent is a packed ARGB colour; the hero disc, glow and aurora blobs mask off its alpha byte
     * and supply their own, while the dots and button tint use it as is.
     */
    data class Page(val glyph: String, val title: String, val body: String, val accent: Int)

    /**
     * List order is pager order, and the list size sets the adapter item count, the dot count and
     * which page counts as last.
     */
    private val pages: List<Page> = listOf(
        Page(
            glyph = "🚀",
            title = "Your site,\nnow an app",
            body = "Web2App turns your website into a real, installable Android app — full-screen, fast, on the home screen.",
            accent = 0xFFFF4655.toInt(),
        ),
        Page(
            glyph = "⚡",
            title = "Powered\nby TWA",
            body = "Runs on Chrome's engine: native speed, every modern web API, and automatic updates. No WebView limits.",
            accent = 0xFF4CC9F0.toInt(),
        ),
        Page(
            glyph = "🔔",
            title = "Native\nsuperpowers",
            body = "Push notifications, share, haptics, downloads and payments — driven straight from your website.",
            accent = 0xFF06D6A0.toInt(),
        ),
    )

    /** Dark ink background behind the per-page aurora. */
    private val ink = 0xFF070B14.toInt()
    /**
     * muted colours the Skip label and body text; inactiveDot fills the resting dots under the
     * worm.
     */
    private val muted = 0xFF8B98AE.toInt()
    private val inactiveDot = 0xFF2A3548.toInt()

    /**
     * Assigned in onCreate; touching any of these earlier throws.
     */
    private lateinit var pager: ViewPager2
    private lateinit var dotsView: WormDotsIndicator
    private lateinit var aurora: AuroraView
    private lateinit var cta: MaterialButton
    private lateinit var skip: TextView

    /**
     * One evaluator is reused for every scroll frame instead of allocating per call.
     */
    private val argb = ArgbEvaluator()
    /**
     * Example: frac 1.25 gives i0 = 1, i1 = 2 and a 0.25 blend from page 1's accent toward page
     * 2's. On the last page i1 is clamped to i0, so the result is that page's accent; a negative
     * frac truncates to 0 and its fraction clamps to 0, giving the first accent.
     */
    private fun accentAt(frac: Float): Int {
        val i0 = frac.toInt().coerceAtMost(pages.size - 1)
        val i1 = (i0 + 1).coerceAtMost(pages.size - 1)
        return argb.evaluate((frac - i0).coerceAtLeast(0f), pages[i0].accent, pages[i1].accent) as Int
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Children of this FrameLayout stack in add order: aurora at the back, then the pager,
        // Skip, and the bottom bar on top.
        val root = FrameLayout(this).apply { setBackgroundColor(ink) }

        aurora = AuroraView(this).apply { setAccent(pages[0].accent) }
        root.addView(aurora, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Depth/parallax page turns instead of a flat slide.
        pager = ViewPager2(this).apply {
            adapter = PagesAdapter()
            // With three pages a limit of 2 keeps every page laid out, so neighbours are
            // transformed mid-swipe and playEnter's holder lookup can find the selected page.
            offscreenPageLimit = 2
            setPageTransformer(DepthParallaxTransformer())
        }
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        skip = TextView(this).apply {
            text = "Skip"
            setTextColor(muted)
            textSize = 14f
            setPadding(dpi(16), dpi(18), dpi(20), dpi(16))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP)
            setOnClickListener { finishOnboarding() }
        }
        root.addView(skip)

        val bottom = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpi(28), dpi(16), dpi(28), dpi(44))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        }

        dotsView = WormDotsIndicator(this, pages.size, inactiveDot).apply {
            // The indicator is a fixed 120dp wide; dotCenterX centres the row inside it.
            layoutParams = LinearLayout.LayoutParams(dpi(120), dpi(18)).apply { bottomMargin = dpi(24) }
            setAccent(pages[0].accent)
        }

        cta = MaterialButton(this, null).apply {
            text = "Next"
            textSize = 15f
            isAllCaps = false
            setTextColor(Color.WHITE)
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            cornerRadius = dpi(16)
            // Starts on page 0's accent; onPageScrolled overwrites this tint on every scroll
            // frame.
            backgroundTintList = android.content.res.ColorStateList.valueOf(pages[0].accent)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpi(54))
            // The button only advances or finishes; the label swap is driven by onPageSelected,
            // not by this click.
            setOnClickListener { advanceOrFinish() }
        }

        bottom.addView(dotsView)
        bottom.addView(cta)
        root.addView(bottom)

        setContentView(root)

        // Keep pinned UI clear of the system bars across devices/OEMs.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding is rebuilt from the same base dp values plus the current inset each time, so
            // repeated inset dispatches do not pile up.
            skip.setPadding(dpi(16), dpi(18) + sb.top, dpi(20), dpi(16))
            bottom.setPadding(dpi(28), dpi(16), dpi(28), dpi(44) + sb.bottom)
            insets
        }

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Example: halfway from page 1 to page 2, position 1 and offset 0.5 give 1.5; with
                // three pages Skip's alpha is then 1 - (1.5 - 1) = 0.5, is 1 anywhere up to page 1
                // and reaches 0 on the last page.
                val frac = position + positionOffset
                val c = accentAt(frac)
                aurora.setAccent(c)        // crossfading backdrop follows every swipe
                dotsView.setProgress(frac, c)
                cta.backgroundTintList = android.content.res.ColorStateList.valueOf(c)
                // Fade Skip out as we reach the final page.
                skip.alpha = 1f - (frac - (pages.size - 2)).coerceAtLeast(0f)
            }
            // The label only changes when the selected page is the last one, or when leaving it.
            override fun onPageSelected(position: Int) {
                playEnter(position)
                morphCta(position == pages.size - 1)
            }
        })

        // Play the first page's entry animation once the pager has laid out.
        pager.post { playEnter(0) }
    }

    /**
     * The early return stops a replay when the label is already right. Otherwise the button
     * shrinks and fades over 120ms, the text is swapped in the end action while it is invisible,
     * then it springs back with an overshoot over 260ms.
     */
    private fun morphCta(last: Boolean) {
        val label = if (last) "Get Started" else "Next"
        if (cta.text == label) return
        cta.animate().alpha(0f).scaleX(0.92f).scaleY(0.92f).setDuration(120)
            .withEndAction {
                cta.text = label
                cta.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setInterpolator(OvershootInterpolator(2.5f)).setDuration(260).start()
            }.start()
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. If the page has no attached holder
     * yet, or its view is not a PageView, the chain yields null and nothing animates.
     */
    private fun playEnter(position: Int) {
        ((pager.getChildAt(0) as? RecyclerView)
            ?.findViewHolderForAdapterPosition(position)?.itemView as? PageView)?.playEnter()
    }

    /**
     * Setting currentItem scrolls smoothly, so the usual scroll callbacks recolour everything on
     * the way to the next page.
     */
    private fun advanceOrFinish() {
        if (pager.currentItem < pages.size - 1) pager.currentItem += 1 else finishOnboarding()
    }

    /**
     * The flag is stored before leaving, and finish() closes this activity so it is not left
     * underneath the launcher.
     */
    private fun finishOnboarding() {
        markDone(this)
        startActivity(Intent(this, LauncherActivity::class.java))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps one page back; on the first page it falls through to the default, which
        // closes the screen without marking onboarding done.
        if (pager.currentItem > 0) pager.currentItem -= 1 else super.onBackPressed()
    }

    // ---------------------------------------------------------------------
    // Parallax / depth page turn: inactive cards shrink and soften, while the
    // hero and the text block drift at different rates than the swipe.
    // ---------------------------------------------------------------------
    inner class DepthParallaxTransformer : ViewPager2.PageTransformer {
        /**
         * position is the page's offset from the centred page: 0 centred, -1 one page left, +1 one
         * page right. Example: at 0.5, alpha is 0.75, scale is 0.86 + 0.5 * 0.14 = 0.93, the hero
         * shifts by -0.11 of the width and the text by -0.05.
         */
        override fun transformPage(page: View, position: Float) {
            // Pages that are not PageView are left untransformed.
            val pv = page as? PageView ?: return
            val w = pv.width.toFloat()
            val p = position.coerceAtLeast(-1f)
            pv.alpha = 1f - abs(p) * 0.5f
            pv.scaleX = 0.86f + (1f - abs(p)) * 0.14f
            pv.scaleY = 0.86f + (1f - abs(p)) * 0.14f
            pv.hero.translationX = -position * w * 0.22f        // counter-travel for depth
            pv.textBlock.translationX = -position * w * 0.10f   // subtler drift
        }
    }

    // ---------------------------------------------------------------------
    // Page content: pulsing glow + floating accent-tinted hero disc + spring
    // entry & looping float/pulse.
    // ---------------------------------------------------------------------
    inner class PageView(ctx: Context) : FrameLayout(ctx) {
        /**
         * hero and textBlock are public so DepthParallaxTransformer can shift them; the
         * transformer sets only translationX and the float loop only translationY, so the two do
         * not fight.
         */
        val hero: FrameLayout
        private val glow: View          // pulsing soft glow behind the glyph
        private val glyphView: TextView
        private val titleView: TextView
        private val bodyView: TextView
        val textBlock: LinearLayout
        /**
         * Null until the first loop starts; each start cancels the previous animator, so at most
         * one of each runs per page.
         */
        private var floatAnim: ValueAnimator? = null
        private var pulseAnim: ValueAnimator? = null

        /**
         * Builds a centred column: a 200dp square holding the full-size glow and a centred 140dp
         * hero disc with the glyph, then the title and body. The 160dp bottom padding is about the
         * bottom bar's height (16 + 18 + 24 + 54 + 44 = 156dp before insets).
         */
        init {
            val content = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(dpi(36), dpi(80), dpi(36), dpi(160))
            }

            val heroWrap = FrameLayout(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(dpi(200), dpi(200))
            }
            glow = View(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(dpi(200), dpi(200), Gravity.CENTER)
            }
            hero = FrameLayout(ctx).apply {
                layoutParams = FrameLayout.LayoutParams(dpi(140), dpi(140), Gravity.CENTER)
            }
            glyphView = TextView(ctx).apply {
                textSize = 56f
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            hero.addView(glyphView)
            heroWrap.addView(glow)
            heroWrap.addView(hero)

            titleView = TextView(ctx).apply {
                setTextColor(Color.WHITE)
                textSize = 31f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setLineSpacing(0f, 1.03f)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dpi(44) }
            }
            bodyView = TextView(ctx).apply {
                setTextColor(muted)
                textSize = 15f
                gravity = Gravity.CENTER
                setLineSpacing(dp(5), 1f)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dpi(18) }
            }

            textBlock = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(titleView)
                addView(bodyView)
            }

            content.addView(heroWrap)
            content.addView(textBlock)
            addView(content, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }

        /**
         * Builds fresh drawables on every bind, so a recycled view takes on the new page's accent
         * without leftovers.
         */
        fun bind(p: Page) {
            glyphView.text = p.glyph
            titleView.text = p.title
            bodyView.text = p.body
            // The mask keeps the accent's RGB and replaces its alpha; for example accent
            // 0xFFFF4655 becomes fill 0x26FF4655 and ring 0x66FF4655.
            hero.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor((p.accent and 0x00FFFFFF) or 0x26000000)                 // ~15% tint
                setStroke(dpi(2), (p.accent and 0x00FFFFFF) or 0x66000000)        // ~40% ring
            }
            glow.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // The glow's 0x33 alpha is about 20%, further dimmed by the pulse's view alpha.
                setColor((p.accent and 0x00FFFFFF) or 0x33000000)
            }
        }

        /** Entry animation: spring hero + soft text fade, then looping float/pulse. */
        fun playEnter() {
            // Cancelling first lets a replay start again from 0.8 scale and zero alpha instead of
            // continuing an earlier run; the float loop starts only after the spring ends.
            hero.animate().cancel()
            hero.alpha = 0f; hero.scaleX = 0.80f; hero.scaleY = 0.80f
            hero.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setInterpolator(OvershootInterpolator(2.0f)).setDuration(560)
                .withEndAction { startFloat() }.start()

            // The text starts 18dp low and invisible and, after a 120ms delay, trails the hero as
            // it settles.
            textBlock.alpha = 0f; textBlock.translationY = dp(18)
            textBlock.animate().alpha(1f).translationY(0f)
                .setInterpolator(DecelerateInterpolator()).setStartDelay(120).setDuration(460).start()

            // The pulse starts at once, independent of the hero's spring.
            startPulse()
        }

        /**
         * translationY goes from 0 to -10dp and back, taking 2.6s each way, repeating until
         * stopLoops.
         */
        private fun startFloat() {
            floatAnim?.cancel()
            floatAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2600; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
                interpolator = DecelerateInterpolator()
                addUpdateListener { a -> hero.translationY = -dp(10) * (a.animatedValue as Float) }
                start()
            }
        }

        /**
         * At v = 0 the glow is at scale 1 and alpha 0.55; at v = 1 it is at scale 1.18 and alpha
         * 0.15, so it grows as it fades, with each half taking 2.2s.
         */
        private fun startPulse() {
            pulseAnim?.cancel()
            pulseAnim = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 2200; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
                interpolator = DecelerateInterpolator()
                addUpdateListener { a ->
                    val v = a.animatedValue as Float
                    glow.scaleX = 1f + 0.18f * v
                    glow.scaleY = 1f + 0.18f * v
                    glow.alpha = 0.55f - 0.40f * v
                }
                start()
            }
        }

        /**
         * Cancelling leaves hero and glow wherever the loop stopped; the next playEnter resets the
         * hero and restarts both loops.
         */
        fun stopLoops() { floatAnim?.cancel(); pulseAnim?.cancel() }

        // Pages stay bound until the tour ends, so their loops stop when the window goes.
        override fun onDetachedFromWindow() { stopLoops(); super.onDetachedFromWindow() }
    }

    // ---------------------------------------------------------------------
    // Slowly shifting multi-blob gradient backdrop whose tint follows the
    // pager's interpolated accent as you swipe.
    // ---------------------------------------------------------------------
    inner class AuroraView(ctx: Context) : View(ctx) {
        /**
         * accent starts on page 0's colour and is replaced on every scroll frame through
         * setAccent.
         */
        private var accent = pages[0].accent
        private var drift = 0f
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * canvasRef is set only for the length of onDraw, so blob draws nothing when called at any
         * other time.
         */
        private var canvasRef: Canvas? = null
        /**
         * drift runs 0 to 1 and back, taking 9s each way, and each update invalidates, so the
         * backdrop redraws every frame while attached.
         */
        private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 9000; repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE
            interpolator = DecelerateInterpolator()
            addUpdateListener { a -> drift = a.animatedValue as Float; invalidate() }
        }

        fun setAccent(c: Int) { accent = c; invalidate() }

        /**
         * Each blob is a radial fade from the accent's RGB at the given alpha byte in the centre
         * (85 is about 33%, 58 about 23%) to transparent at radius r; the shader is rebuilt
         * because centre and radius change each frame.
         */
        private fun blob(cx: Float, cy: Float, r: Float, alpha: Int) {
            val centerColor = (accent and 0x00FFFFFF) or (alpha shl 24)
            paint.shader = RadialGradient(cx, cy, r, centerColor, Color.TRANSPARENT, Shader.TileMode.CLAMP)
            canvasRef?.drawCircle(cx, cy, r, paint)
        }

        /**
         * The drift animator runs only while the view is attached, tied to the window rather than
         * to page changes.
         */
        override fun onAttachedToWindow() { super.onAttachedToWindow(); anim.start() }
        override fun onDetachedFromWindow() { anim.cancel(); super.onDetachedFromWindow() }

        /**
         * Example: as drift goes from 0 to 1, the first blob's centre moves from (0.28w, 0.24h) to
         * (0.42w, 0.30h) and the second's from (0.78w, 0.66h) to (0.66w, 0.61h), in opposite
         * directions; both radii scale with width only.
         */
        override fun onDraw(canvas: Canvas) {
            canvasRef = canvas
            val w = width.toFloat(); val h = height.toFloat()
            // Two large soft blobs drifting in opposite directions.
            blob(cx = w * (0.28f + 0.14f * drift), cy = h * (0.24f + 0.06f * drift),
                 r = w * 0.85f, alpha = 85)
            blob(cx = w * (0.78f - 0.12f * drift), cy = h * (0.66f - 0.05f * drift),
                 r = w * 0.70f, alpha = 58)
            canvasRef = null
        }
    }

    // ---------------------------------------------------------------------
    // "Worm" indicator: the active portion streaks between dots as you swipe.
    // Progress runs 0..(count-1) continuously during the scroll.
    // ---------------------------------------------------------------------
    inner class WormDotsIndicator(
        ctx: Context, private val count: Int, private val baseColor: Int,
    ) : View(ctx) {
        private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = baseColor }
        private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = pages[0].accent }
        private var progress = 0f
        private val rect = RectF()
        /**
         * r is the dot radius (4dp) and gap the distance between dot centres (16dp).
         */
        private val r = dp(4)
        private val gap = dp(16)

        fun setAccent(c: Int) { activePaint.color = c; invalidate() }
        /**
         * Called on every scroll frame with the same fraction and colour that the backdrop gets.
         */
        fun setProgress(p: Float, c: Int) { progress = p; activePaint.color = c; invalidate() }

        /**
         * Example: with 3 dots and a 16dp gap the row spans 32dp, so centres sit at -16dp, 0 and
         * +16dp from the view's middle.
         */
        private fun dotCenterX(i: Int): Float {
            val total = (count - 1) * gap
            val start = width / 2f - total / 2f
            return start + i * gap
        }

        override fun onDraw(canvas: Canvas) {
            val cy = height / 2f
            for (i in 0 until count) canvas.drawCircle(dotCenterX(i), cy, r, basePaint)

            // Same clamping as accentAt: on the last page i0 and i1 match and f stays at or above
            // 0.
            val i0 = progress.toInt().coerceAtMost(count - 1)
            val i1 = (i0 + 1).coerceAtMost(count - 1)
            val f = (progress - i0).coerceAtLeast(0f)
            val x0 = dotCenterX(i0); val x1 = dotCenterX(i1)

            // Streak: the right edge leads, then the left edge catches up (worm).
            val left: Float
            val right: Float
            // Example: at f = 0.25 the right edge is halfway to the next dot while the left stays;
            // at f = 0.5 the worm spans both dots; at f = 0.75 the left edge is halfway and the
            // right sits on the next dot.
            if (f < 0.5f) { left = x0; right = x0 + (x1 - x0) * (f * 2f) }
            else {
                val g = (f - 0.5f) * 2f
                left = x0 + (x1 - x0) * g; right = x1
            }
            // Padding by r on each side with corner radius r makes a zero-length worm a circle the
            // same size as a resting dot.
            rect.set(left - r, cy - r, right + r, cy + r)
            canvas.drawRoundRect(rect, r, r, activePaint)
        }
    }

    /**
     * There is only one view type, and every holder wraps a PageView.
     */
    inner class PagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = pages.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(PageView(parent.context).also {
                // ViewPager2 needs its pages to fill it, hence MATCH_PARENT both ways.
                it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The hard cast holds because onCreateViewHolder only ever creates PageView holders.
            val pv = holder.itemView as PageView
            pv.bind(pages[position])
        }
        /**
         * Stopping loops on recycle keeps animators from running on pages the pager no longer
         * shows.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder.itemView as? PageView)?.stopLoops()
        }
    }

    /**
     * Converts dp to pixels; for example, at density 2.75 dp(5) is 13.75f, and dpi truncates it to
     * 13 rather than rounding.
     */
    private fun dp(v: Int) = v * resources.displayMetrics.density
    private fun dpi(v: Int) = dp(v).toInt()
}
