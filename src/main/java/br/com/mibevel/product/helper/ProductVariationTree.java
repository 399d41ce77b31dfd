package br.com.mibevel.product.helper;

import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Sku;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a product variation (a colour, a size) under the values chosen before it; the
 * first sku that reaches the node is kept with its position, and the node is enabled when that
 * sku can be bought (or, for notify-me, when it is sold out).
 */
public class ProductVariationTree {
    private final String name;
    private final OrderVariation type;
    private final List<ProductVariationTree> nodes = new ArrayList<>();
    private ProductVariationTree parent;
    private Sku sku;
    private int skuPosition;
    public boolean enabled;

    public ProductVariationTree(String name, OrderVariation type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public OrderVariation getType() {
        return type;
    }

    public ProductVariationTree getNode(String name) {
        for (ProductVariationTree node : nodes) {
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    public ProductVariationTree getNode(int position) {
        return nodes.get(position);
    }

    public void addNode(ProductVariationTree node) {
        nodes.add(node);
    }

    public int getChildsSize() {
        return nodes.size();
    }

    public ProductVariationTree getParent() {
        return parent;
    }

    public void setParent(ProductVariationTree parent) {
        this.parent = parent;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public int getSkuPosition() {
        return skuPosition;
    }

    public void setSkuPosition(int skuPosition) {
        this.skuPosition = skuPosition;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
