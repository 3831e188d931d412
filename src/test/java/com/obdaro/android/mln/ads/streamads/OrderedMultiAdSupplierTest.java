package com.obdaro.android.mln.ads.streamads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class OrderedMultiAdSupplierTest {

    /** A stream item that only knows its id. */
    static StreamItem item(final String id) {
        return (StreamItem) Proxy.newProxyInstance(StreamItem.class.getClassLoader(),
                new Class<?>[] { StreamItem.class }, (proxy, method, args) ->
                        method.getName().equals("getId") ? id : method.getName().equals("toString") ? id : null);
    }

    private static AdSupplier supplier(final List<String> asked, final String name, final StreamItem item) {
        return () -> {
            asked.add(name);
            return Optional.fromNullable(item);
        };
    }

    @Test
    public void asksInOrderAndGivesTheFirstItemPresent() {
        List<String> asked = new ArrayList<>();
        AdSupplier supplier = new OrderedMultiAdSupplier(ImmutableList.of(
                supplier(asked, "empty", null), supplier(asked, "second", item("b")), supplier(asked, "third", item("c"))));

        assertEquals("b", supplier.get().get().getId());
        assertEquals(ImmutableList.of("empty", "second"), asked);

        asked.clear();
        assertFalse(new OrderedMultiAdSupplier(ImmutableList.of(supplier(asked, "empty", null))).get().isPresent());
        assertEquals(ImmutableList.of("empty"), asked);
        assertFalse(new OrderedMultiAdSupplier(ImmutableList.<AdSupplier>of()).get().isPresent());
    }
}
