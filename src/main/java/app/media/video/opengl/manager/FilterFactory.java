/*
 * Maps FilterType values to filter objects and back, and to the FilterIndex group each type
 * belongs to. createFilter builds a new filter for a type and falls back to a pass-through filter
 * for SOURCE, NONE and any type without its own case. getFilterType reverses that with an
 * instanceof chain, and getFilterIndex reads a static table that is filled once when the class
 * loads. The two createFilterChain overloads wrap FilterChain construction so callers can work
 * through FilterInterface. Every member is static, and the table is the class's only state.
 */
package app.media.video.opengl.manager;

import app.media.video.opengl.filter.effect.NemusFilter;
import app.media.video.opengl.filter.effect.GlassBallFilter;
import app.media.video.opengl.filter.effect.ToonFilter;
import app.media.video.opengl.filter.effect.PixelationFilter;
import app.media.video.opengl.filter.effect.EmbossFilter;
import app.media.video.opengl.filter.effect.SwirlFilter;
import app.media.video.opengl.filter.base.Filter;
import app.media.video.opengl.filter.base.FilterInterface;
import app.media.video.opengl.filter.beauty.BeautyFilter;
import app.media.video.opengl.filter.color.AntiqueFilter;
import app.media.video.opengl.filter.color.BlackWhiteFilter;
import app.media.video.opengl.filter.color.CalmFilter;
import app.media.video.opengl.filter.color.CoolFilter;
import app.media.video.opengl.filter.color.PassThroughFilter;
import app.media.video.opengl.filter.color.EmeraldFilter;
import app.media.video.opengl.filter.color.EvergreenFilter;
import app.media.video.opengl.filter.color.FairytaleFilter;
import app.media.video.opengl.filter.color.HealthyFilter;
import app.media.video.opengl.filter.color.LatteFilter;
import app.media.video.opengl.filter.color.NostalgiaFilter;
import app.media.video.opengl.filter.color.RomanceFilter;
import app.media.video.opengl.filter.color.SketchFilter;
import app.media.video.opengl.filter.color.SplitScreenFilter;
import app.media.video.opengl.filter.color.SunsetFilter;
import app.media.video.opengl.filter.chain.FilterChain;
import app.media.video.opengl.filter.type.FilterIndex;
import app.media.video.opengl.filter.type.FilterType;

import java.util.HashMap;

public final class FilterFactory {

    /**
     * After the static block fills this table, no method writes to it. getFilterIndex is its only
     * reader and reports NoneIndex for any type missing from it.
     */
    private static HashMap<FilterType, FilterIndex> typeIndexMap = new HashMap<FilterType, FilterIndex>();

    static {
        // NONE is the only entry mapped to NoneIndex. Every other listed type shares ColorIndex,
        // including SOURCE, the effect types such as SWIRL, and BEAUTY.
        typeIndexMap.put(FilterType.NONE, FilterIndex.NoneIndex);
        typeIndexMap.put(FilterType.SOURCE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.ANTIQUE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.BLACKWHITE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.CALM, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.COOL, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.EMERALD, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.EVERGREEN, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.FAIRYTALE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.HEALTHY, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.LATTE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.NOSTALGIA, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.ROMANCE, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.SKETCH, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.SUNSET, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.SPLITSCREEN, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.NEMUS, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.GLASSBALL, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.TOON, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.PIXELATION, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.EMBOSS, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.SWIRL, FilterIndex.ColorIndex);
        typeIndexMap.put(FilterType.BEAUTY, FilterIndex.ColorIndex);
    }


    /**
     * 创建一个filter，而不是filterChain
     * 由type传递
     *
     * @param type 滤镜类型
     * @return Filter
     */
    public static Filter createFilter(FilterType type) {

        Filter filter;
        // Each call builds a new instance, so two calls with the same type never return the same
        // object. A null type throws NullPointerException from the enum switch before any case is
        // chosen.
        switch (type) {
            case BLACKWHITE:
                filter = new BlackWhiteFilter();
                break;
            case COOL:
                filter = new CoolFilter();
                break;
            case EVERGREEN:
                filter = new EvergreenFilter();
                break;
            case SKETCH:
                filter = new SketchFilter();
                break;
            case SPLITSCREEN:
                filter = new SplitScreenFilter();
                break;
            case FAIRYTALE:
                filter = new FairytaleFilter();
                break;
            case SUNSET:
                filter = new SunsetFilter();
                break;
            case ROMANCE:
                filter = new RomanceFilter();
                break;
            case ANTIQUE:
                filter = new AntiqueFilter();
                break;
            case NOSTALGIA:
                filter = new NostalgiaFilter();
                break;
            case CALM:
                filter = new CalmFilter();
                break;
            case LATTE:
                filter = new LatteFilter();
                break;
            case EMERALD:
                filter = new EmeraldFilter();
                break;
            case HEALTHY:
                filter = new HealthyFilter();
                break;
            case NEMUS:
                filter = new NemusFilter();
                break;
            case GLASSBALL:
                filter = new GlassBallFilter();
                break;
            case TOON:
                filter = new ToonFilter();
                break;
            case PIXELATION:
                filter = new PixelationFilter();
                break;
            case EMBOSS:
                filter = new EmbossFilter();
                break;
            case SWIRL:
                filter = new SwirlFilter();
                break;
            case BEAUTY:
                filter = new BeautyFilter();
                break;
            // SOURCE and NONE both yield PassThroughFilter, so getFilterType cannot tell them
            // apart afterwards. For example, createFilter(NONE) followed by getFilterType gives
            // SOURCE, not NONE.
            case SOURCE:
            case NONE:
            default:
                filter = new PassThroughFilter();
                break;
        }

        return filter;
    }

    /**
     * 传入一个FilterType,创建一个filterChain
     * 包含type
     *
     * @param type 滤镜类型
     * @return FilterInterface接口
     */
    public static FilterInterface createFilterChain(FilterType type) {

        // Returns a new FilterChain on every call, and the factory keeps no reference to it.
        // Anything the chain builds from the type happens inside its constructor, not here.
        return new FilterChain(type);
    }

    /**
     * 创建一个空的filterChain
     *
     * @return FilterInterface
     */
    public static FilterInterface createFilterChain() {

        return new FilterChain();
    }

    /**
     * 返回一个filter实例对应滤镜类型
     *
     * @param filter 滤镜接口
     * @return 滤镜类型（FilterType）
     */
    public static FilterType getFilterType(Filter filter) {

        // The tests run top to bottom and the first match wins. The order would matter if one of
        // these classes extended another, so keep any subclass above its parent when adding cases.
        // A null filter fails every instanceof test and reaches the final return, so it reports
        // SOURCE.
        if (filter instanceof BlackWhiteFilter) {
            return FilterType.BLACKWHITE;
        } else if (filter instanceof CoolFilter) {
            return FilterType.COOL;
        } else if (filter instanceof EvergreenFilter) {
            return FilterType.EVERGREEN;
        } else if (filter instanceof SketchFilter) {
            return FilterType.SKETCH;
        } else if (filter instanceof SplitScreenFilter) {
            return FilterType.SPLITSCREEN;
        } else if (filter instanceof FairytaleFilter) {
            return FilterType.FAIRYTALE;
        } else if (filter instanceof SunsetFilter) {
            return FilterType.SUNSET;
        } else if (filter instanceof RomanceFilter) {
            return FilterType.ROMANCE;
        } else if (filter instanceof AntiqueFilter) {
            return FilterType.ANTIQUE;
        } else if (filter instanceof NostalgiaFilter) {
            return FilterType.NOSTALGIA;
        } else if (filter instanceof CalmFilter) {
            return FilterType.CALM;
        } else if (filter instanceof LatteFilter) {
            return FilterType.LATTE;
        } else if (filter instanceof EmeraldFilter) {
            return FilterType.EMERALD;
        } else if (filter instanceof HealthyFilter) {
            return FilterType.HEALTHY;
        } else if (filter instanceof NemusFilter) {
            return FilterType.NEMUS;
        } else if (filter instanceof GlassBallFilter) {
            return FilterType.GLASSBALL;
        } else if (filter instanceof ToonFilter) {
            return FilterType.TOON;
        } else if (filter instanceof PixelationFilter) {
            return FilterType.PIXELATION;
        } else if (filter instanceof EmbossFilter) {
            return FilterType.EMBOSS;
        } else if (filter instanceof SwirlFilter) {
            return FilterType.SWIRL;
        } else if (filter instanceof BeautyFilter) {
            return FilterType.BEAUTY;
        } else if (filter instanceof PassThroughFilter) {
            // A pass-through filter always reports SOURCE, never NONE, even when it was created
            // for NONE.
            return FilterType.SOURCE;
        }

        // Any filter class not listed above reports SOURCE as well, so a caller cannot tell an
        // unrecognised filter from a pass-through one by the result.
        return FilterType.SOURCE;
    }


    /**
     * Looks the type up in typeIndexMap and substitutes NoneIndex when no entry is found.
     * HashMap.get accepts null, so a null type also gives NoneIndex instead of throwing. For
     * example, BEAUTY gives ColorIndex and NONE gives NoneIndex.
     */
    public static FilterIndex getFilterIndex(FilterType type) {

        FilterIndex index = typeIndexMap.get(type);

        return index != null ? index : FilterIndex.NoneIndex;
    }

}
