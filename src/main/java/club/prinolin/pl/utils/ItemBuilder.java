/*
 * Makes an item with amount, data value, name and lore in one static call.
 */
package club.prinolin.pl.utils;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds named items; the name's & colour codes are translated.
 */
public class ItemBuilder {

	public static ItemStack crearItem(Material material, int amount, int data, String name, String[] lore) {
		// The data value is cast to short, so it must fit in the short range.
		ItemStack item = new ItemStack(material, amount, (short) data);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Tools.get().Text(name));
		// The lore array must not be null, since Arrays.asList needs an array.
		meta.setLore(Arrays.asList(lore));
		item.setItemMeta(meta);
		return item;
	}

}
