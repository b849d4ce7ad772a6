/*
 * Walks every FilterType through FilterFactory's mappings: type to filter and back, type to
 * FilterIndex, and type to filter chain. NONE is the odd one: its filter and a null filter both
 * report SOURCE. NONE and null map to NoneIndex, while every other type maps to ColorIndex.
 */
package app.media.video.opengl.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.media.video.opengl.filter.chain.FilterChain;
import app.media.video.opengl.filter.type.FilterIndex;
import app.media.video.opengl.filter.type.FilterType;

/** FilterFactory's three lists agree: each type makes its own filter, which maps back to the type. */
public class FilterFactoryTest {

    @Test
    public void everyTypeMapsToItsFilterAndBack() {
        for (FilterType type : FilterType.values()) {
            if (type != FilterType.NONE) {
                assertEquals(type, FilterFactory.getFilterType(FilterFactory.createFilter(type)));
            }
            assertEquals(type == FilterType.NONE ? FilterIndex.NoneIndex : FilterIndex.ColorIndex,
                    FilterFactory.getFilterIndex(type));
            // The chain is cast to FilterChain to read back the type it was built for.
            assertEquals(type, ((FilterChain) FilterFactory.createFilterChain(type)).getFilterType());
        }
        assertEquals(FilterType.SOURCE, FilterFactory.getFilterType(FilterFactory.createFilter(FilterType.NONE)));
        assertEquals(FilterType.SOURCE, FilterFactory.getFilterType(null));
        assertEquals(FilterIndex.NoneIndex, FilterFactory.getFilterIndex(null));
    }
}
