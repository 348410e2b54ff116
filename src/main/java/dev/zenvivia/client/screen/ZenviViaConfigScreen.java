/*
 * Client screen that lists structure identifiers as a collapsible tree of groups, each with
 * checkboxes, and saves the checked set. Offline it edits the local template, seeded from vanilla
 * names, structure files found in loaded mods and the template's own list. When the server accepts
 * the request channel, it asks for a snapshot and then edits and sends that list instead. Rows are
 * rebuilt from allStructures and expandedGroups on every init, and scrollRow picks which slice
 * gets checkbox widgets, so each state change ends in rebuildWidgets.
 */
package dev.zenvivia.client.screen;

import dev.zenvivia.config.ZenviViaConfig;
import dev.zenvivia.network.ConfigSnapshotPayload;
import dev.zenvivia.network.RequestConfigPayload;
import dev.zenvivia.network.UpdateConfigPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ZenviViaConfigScreen extends Screen {
	/**
	 * Vanilla paths always offered under the minecraft namespace, whether or not any data file for
	 * them is found.
	 */
	private static final List<String> VANILLA_STRUCTURES = List.of(
		"pillager_outpost", "mineshaft", "mineshaft_mesa", "mansion", "jungle_pyramid",
		"desert_pyramid", "igloo", "shipwreck", "shipwreck_beached", "swamp_hut", "stronghold",
		"monument", "ocean_ruin_cold", "ocean_ruin_warm", "fortress", "nether_fossil", "end_city",
		"buried_treasure", "bastion_remnant", "village_plains", "village_desert", "village_savanna",
		"village_snowy", "village_taiga", "ruined_portal", "ruined_portal_desert",
		"ruined_portal_jungle", "ruined_portal_swamp", "ruined_portal_mountain",
		"ruined_portal_ocean", "ruined_portal_nether", "ancient_city", "trail_ruins", "trial_chambers"
	);

	private static final Set<String> TEMPLE_STRUCTURES = Set.of(
		"desert_pyramid", "jungle_pyramid", "swamp_hut", "igloo"
	);
	private static final Set<String> OCEAN_STRUCTURES = Set.of(
		"shipwreck", "shipwreck_beached", "monument", "ocean_ruin_cold", "ocean_ruin_warm", "buried_treasure"
	);
	private static final Set<String> UNDERGROUND_STRUCTURES = Set.of(
		"mineshaft", "mineshaft_mesa", "stronghold", "ancient_city", "trial_chambers"
	);
	/**
	 * The path sets are tested in buildTree's if-chain order, so a path in two sets would land in
	 * the earlier branch.
	 */
	private static final Set<String> NETHER_STRUCTURES = Set.of(
		"fortress", "nether_fossil", "bastion_remnant", "ruined_portal_nether"
	);

	private final Screen parent;
	/**
	 * Every identifier the tree can show; a server snapshot replaces it wholesale.
	 */
	private final Set<Identifier> allStructures = new LinkedHashSet<>();
	/**
	 * Checked identifiers; order is irrelevant because save sorts before writing or sending.
	 */
	private final Set<Identifier> enabled = new LinkedHashSet<>();
	/**
	 * Keys must match those built in buildTree; groups not listed here, such as Temples or each
	 * modded namespace, start collapsed.
	 */
	private final Set<String> expandedGroups = new LinkedHashSet<>(Set.of(
		"overworld", "overworld/villages", "nether", "end", "modded"));
	private String status = "Defaults for new worlds — each world has its own settings";
	/**
	 * Rows that received checkboxes in the last init, top to bottom; rendering and click hit tests
	 * index it by row offset from listTop.
	 */
	private List<TreeRow> displayedRows = List.of();
	/**
	 * The list rectangle in pixels is set by init and read by rendering and the mouse handlers;
	 * each row spans 22 pixels, with a 20-pixel hit band.
	 */
	private int listLeft;
	private int listWidth;
	private int listTop;
	private int listBottom;
	/**
	 * Index of the first displayed row, clamped by init to 0 through rows minus visible rows.
	 */
	private int scrollRow;
	/**
	 * init runs again on every resize and rebuild, so this flag keeps the request to one per
	 * screen instance.
	 */
	private boolean requested;
	private boolean remote;
	private boolean canEdit = true;
	private boolean draggingScrollbar;

	/**
	 * Three sources are merged into one set, which removes duplicates. With protectAll every known
	 * structure starts checked; otherwise only the template's explicit list does.
	 */
	public ZenviViaConfigScreen(Screen parent) {
		super(Component.literal("Structure Protection"));
		this.parent = parent;

		VANILLA_STRUCTURES.stream()
			.map(path -> Identifier.fromNamespaceAndPath("minecraft", path))
			.forEach(allStructures::add);
		allStructures.addAll(discoverBundledStructures());
		allStructures.addAll(ZenviViaConfig.template().protectedStructures());

		if (ZenviViaConfig.template().protectAll()) {
			enabled.addAll(allStructures);
		} else {
			enabled.addAll(ZenviViaConfig.template().protectedStructures());
		}
	}

	@Override
	protected void init() {
		if (!requested) {
			requested = true;
			// canSend is false when the server lacks the channel, and the screen then stays local
			// and editable. Remote editing stays locked until a snapshot sets canEdit from its
			// permitted flag.
			if (ClientPlayNetworking.canSend(RequestConfigPayload.TYPE)) {
				remote = true;
				canEdit = false;
				status = "Loading server structures...";
				ClientPlayNetworking.send(RequestConfigPayload.INSTANCE);
			}
		}

		// rebuildWidgets clears the old widgets before calling init, so rows, layout and
		// checkboxes are all recomputed here.
		List<TreeRow> rows = visibleRows();
		int contentWidth = Math.min(540, width - 30);
		int left = (width - contentWidth) / 2;
		listLeft = left;
		listWidth = contentWidth;
		listTop = 42;
		// Example: height 300 gives (300 - 42 - 42) / 22 = 9 rows, so listBottom is 42 + 198 =
		// 240.
		int visibleRows = visibleRowCount();
		listBottom = listTop + visibleRows * 22;
		// Collapsing a group or shrinking the window can leave the old offset past the end; with
		// 30 rows and 9 visible, scrollRow is clamped to 0 through 21.
		int maxScroll = Math.max(0, rows.size() - visibleRows);
		scrollRow = Math.max(0, Math.min(scrollRow, maxScroll));
		int start = scrollRow;
		int end = Math.min(rows.size(), start + visibleRows);
		displayedRows = List.copyOf(rows.subList(start, end));

		// Only the displayed slice gets widgets, and y comes from the offset within that slice
		// rather than from the absolute index.
		for (int index = start; index < end; index++) {
			TreeRow row = rows.get(index);
			int y = listTop + (index - start) * 22;

			if (row.group() != null) {
				GroupNode group = row.group();
				Set<Identifier> groupStructures = group.allStructures();
				// The group checkbox is as wide as the box plus the All label plus 8 pixels.
				// Rendering and clicking repeat this width so header text and the expand area stay
				// left of it.
				int checkboxWidth = Math.max(Checkbox.getBoxSize(font), font.width("All") + Checkbox.getBoxSize(font) + 8);
				Checkbox checkbox = Checkbox.builder(Component.literal("All"), font)
					.pos(left + contentWidth - checkboxWidth, y + 1)
					.maxWidth(checkboxWidth)
					.selected(!groupStructures.isEmpty() && enabled.containsAll(groupStructures))
					.onValueChange((box, selected) -> {
						if (selected) {
							enabled.addAll(groupStructures);
						} else {
							enabled.removeAll(groupStructures);
						}
						status = group.label + (selected ? ": all enabled (press Save)" : ": all disabled (press Save)");
						// Rebuilding refreshes the parent and sibling checkboxes that depend on
						// the changed set.
						rebuildWidgets();
					})
					.build();
				checkbox.active = canEdit;
				addRenderableWidget(checkbox);
			} else if (row.structure() != null) {
				Identifier id = row.structure();
				int checkboxSize = Checkbox.getBoxSize(font);
				// Structure rows get a bare box at the right edge; extractRenderState draws the
				// name itself.
				Checkbox checkbox = Checkbox.builder(Component.empty(), font)
					.pos(left + contentWidth - checkboxSize, y + 1)
					.maxWidth(checkboxSize)
					.selected(enabled.contains(id))
					.onValueChange((box, selected) -> {
						if (selected) {
							enabled.add(id);
						} else {
							enabled.remove(id);
						}
						status = humanName(id) + (selected ? " enabled (press Save)" : " disabled (press Save)");
						rebuildWidgets();
					})
					.build();
				checkbox.active = canEdit;
				addRenderableWidget(checkbox);
			}
		}

		int bottomY = height - 28;
		Button save = Button.builder(Component.literal("Save"), ignored -> save())
			.bounds(width / 2 - 154, bottomY, 150, 20)
			.build();
		save.active = canEdit;
		addRenderableWidget(save);
		addRenderableWidget(Button.builder(Component.literal("Done"), ignored -> onClose())
			.bounds(width / 2 + 4, bottomY, 150, 20)
			.build());
	}

	private void save() {
		// Sorting makes the written or sent list independent of click order.
		List<Identifier> values = enabled.stream().sorted().toList();
		// Editing stays locked after sending; only a later snapshot through applyServerSnapshot
		// sets canEdit again.
		if (remote) {
			canEdit = false;
			status = "Saving on server...";
			ClientPlayNetworking.send(new UpdateConfigPayload(values));
			rebuildWidgets();
		} else {
			// If the template protects everything and every known structure is still checked, the
			// template is not rewritten at all; any other selection replaces its explicit list.
			boolean preservesProtectAll = ZenviViaConfig.template().protectAll()
				&& enabled.containsAll(allStructures);
			if (!preservesProtectAll) {
				ZenviViaConfig.replaceTemplateProtectedStructures(values);
			}
			status = "Saved defaults for new worlds — existing worlds are unchanged";
		}
	}

	/**
	 * Called from the client receiver on the game thread. Both sets are replaced by the server's
	 * lists, so locally discovered and template entries disappear, and scrolling resets because
	 * the tree may differ completely.
	 */
	public void applyServerSnapshot(ConfigSnapshotPayload payload) {
		remote = true;
		canEdit = payload.permitted();
		allStructures.clear();
		allStructures.addAll(payload.structures());
		enabled.clear();
		enabled.addAll(payload.enabled());
		status = canEdit ? "Editing this world's settings" : "Server operator permission required";
		scrollRow = 0;
		rebuildWidgets();
	}

	/**
	 * Flattens the tree into rows in display order; a collapsed group contributes only its header.
	 */
	private List<TreeRow> visibleRows() {
		List<TreeRow> rows = new ArrayList<>();
		for (GroupNode root : buildTree()) {
			appendVisible(rows, root, 0);
		}
		return rows;
	}

	/**
	 * Depth first: header, then child groups, then the group's own structures sorted, each one
	 * level deeper. Example: an expanded Overworld at depth 0 yields Villages at depth 1, its
	 * villages at depth 2, then a collapsed Temples header at depth 1.
	 */
	private void appendVisible(List<TreeRow> rows, GroupNode group, int depth) {
		rows.add(TreeRow.group(group, depth));
		if (!expandedGroups.contains(group.key)) {
			return;
		}
		for (GroupNode child : group.children) {
			appendVisible(rows, child, depth + 1);
		}
		group.structures.stream().sorted()
			.forEach(id -> rows.add(TreeRow.structure(id, depth + 1)));
	}

	/**
	 * A new tree is built on each call from init, rendering, scrolling and clicks, so group counts
	 * always reflect the current allStructures.
	 */
	private List<GroupNode> buildTree() {
		GroupNode overworld = new GroupNode("overworld", "Overworld");
		GroupNode villages = overworld.child("overworld/villages", "Villages");
		GroupNode temples = overworld.child("overworld/temples", "Temples and Huts");
		GroupNode ocean = overworld.child("overworld/ocean", "Ocean Structures");
		GroupNode underground = overworld.child("overworld/underground", "Underground Structures");
		GroupNode portals = overworld.child("overworld/portals", "Ruined Portals");
		GroupNode otherOverworld = overworld.child("overworld/other", "Other Overworld");
		GroupNode nether = new GroupNode("nether", "Nether");
		GroupNode end = new GroupNode("end", "End");
		GroupNode otherVanilla = new GroupNode("vanilla_other", "Other Vanilla");
		GroupNode modded = new GroupNode("modded", "Modded Structures");
		Map<String, GroupNode> modNamespaces = new LinkedHashMap<>();

		// Iterating in sorted order fixes both the member order in each group and the order of
		// modded namespace subgroups.
		for (Identifier id : allStructures.stream().sorted().toList()) {
			// Each non-minecraft namespace gets one subgroup under Modded, created on first use
			// with key modded/ plus the namespace.
			if (!id.getNamespace().equals("minecraft")) {
				GroupNode namespace = modNamespaces.computeIfAbsent(
					id.getNamespace(),
					namespaceId -> modded.child("modded/" + namespaceId, humanize(namespaceId)));
				namespace.structures.add(id);
				continue;
			}

			// The first matching branch wins; ruined_portal_nether fails the portal test and
			// reaches the Nether set, and minecraft paths matching nothing fall into Other
			// Vanilla.
			String path = id.getPath();
			if (path.startsWith("village_")) {
				villages.structures.add(id);
			} else if (TEMPLE_STRUCTURES.contains(path)) {
				temples.structures.add(id);
			} else if (OCEAN_STRUCTURES.contains(path)) {
				ocean.structures.add(id);
			} else if (UNDERGROUND_STRUCTURES.contains(path)) {
				underground.structures.add(id);
			} else if (path.startsWith("ruined_portal") && !path.equals("ruined_portal_nether")) {
				portals.structures.add(id);
			} else if (NETHER_STRUCTURES.contains(path)) {
				nether.structures.add(id);
			} else if (path.equals("end_city")) {
				end.structures.add(id);
			} else if (Set.of("pillager_outpost", "mansion", "trail_ruins").contains(path)) {
				otherOverworld.structures.add(id);
			} else {
				otherVanilla.structures.add(id);
			}
		}

		// Roots keep a fixed order, and any root or direct subgroup with no structures is omitted.
		List<GroupNode> roots = new ArrayList<>();
		addIfPopulated(roots, overworld);
		addIfPopulated(roots, nether);
		addIfPopulated(roots, end);
		addIfPopulated(roots, otherVanilla);
		addIfPopulated(roots, modded);
		return roots;
	}

	/**
	 * Only direct children are pruned, which covers every case here because subgroups never get
	 * children of their own.
	 */
	private static void addIfPopulated(List<GroupNode> roots, GroupNode group) {
		group.children.removeIf(child -> child.totalStructures() == 0);
		if (group.totalStructures() > 0) {
			roots.add(group);
		}
	}

	/**
	 * Village paths drop their prefix, so village_snowy becomes Snowy; five vanilla paths get
	 * fixed names and the rest are humanized.
	 */
	private static String humanName(Identifier id) {
		String path = id.getPath();
		if (path.startsWith("village_")) {
			return humanize(path.substring("village_".length()));
		}
		return switch (path) {
			case "mansion" -> "Woodland Mansion";
			case "monument" -> "Ocean Monument";
			case "fortress" -> "Nether Fortress";
			case "desert_pyramid" -> "Desert Temple";
			case "jungle_pyramid" -> "Jungle Temple";
			default -> humanize(path);
		};
	}

	private static Set<Identifier> discoverBundledStructures() {
		Set<Identifier> discovered = new LinkedHashSet<>();
		FabricLoader.getInstance().getAllMods().forEach(mod ->
			mod.getRootPaths().forEach(root -> {
				Path dataRoot = root.resolve("data");
				if (!Files.isDirectory(dataRoot)) {
					return;
				}
				try (Stream<Path> namespaces = Files.list(dataRoot)) {
					namespaces.filter(Files::isDirectory).forEach(namespaceRoot -> {
						Path structuresRoot = namespaceRoot.resolve("worldgen").resolve("structure");
						if (!Files.isDirectory(structuresRoot)) {
							return;
						}
						try (Stream<Path> structures = Files.walk(structuresRoot)) {
							structures.filter(Files::isRegularFile)
								.filter(path -> path.getFileName().toString().endsWith(".json"))
								.forEach(path -> {
									// Backslash separators are normalized so nested folders form
									// valid slash-separated identifier paths.
									String relative = structuresRoot.relativize(path)
										.toString()
										.replace('\\', '/');
									String structurePath = relative.substring(0, relative.length() - ".json".length());
									Identifier id = Identifier.tryParse(namespaceRoot.getFileName() + ":" + structurePath);
									if (id != null) {
										discovered.add(id);
									}
								});
						} catch (IOException ignored) {
						}
					});
				} catch (IOException ignored) {
				}
			}));
		return discovered;
	}

	/**
	 * Splits on underscores and capitalizes each word's first letter. An empty piece still adds a
	 * separating space, so a__b gives "A  B", while a leading underscore adds nothing.
	 */
	private static String humanize(String value) {
		StringBuilder result = new StringBuilder();
		for (String word : value.split("_")) {
			if (!result.isEmpty()) {
				result.append(' ');
			}
			if (!word.isEmpty()) {
				result.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
			}
		}
		return result.toString();
	}

	/**
	 * Two spaces per depth level; negative depths count as zero.
	 */
	private static String indent(int depth) {
		return "  ".repeat(Math.max(0, depth));
	}

	/**
	 * Fits 22-pixel rows between listTop and a 42-pixel bottom margin for the buttons, never fewer
	 * than one row.
	 */
	private int visibleRowCount() {
		return Math.max(1, (height - listTop - 42) / 22);
	}

	/**
	 * Mutable tree node: key is what expandedGroups tracks, label is the displayed text, and
	 * structures holds only the direct members.
	 */
	private static final class GroupNode {
		private final String key;
		private final String label;
		private final List<GroupNode> children = new ArrayList<>();
		private final List<Identifier> structures = new ArrayList<>();

		private GroupNode(String key, String label) {
			this.key = key;
			this.label = label;
		}

		private GroupNode child(String key, String label) {
			GroupNode child = new GroupNode(key, label);
			children.add(child);
			return child;
		}

		/**
		 * Recursive total of direct and descendant structures, used for the count label and for
		 * pruning.
		 */
		private int totalStructures() {
			return structures.size() + children.stream().mapToInt(GroupNode::totalStructures).sum();
		}

		/**
		 * Immutable union of all descendants, so a checkbox callback acts on the members as they
		 * were when init ran.
		 */
		private Set<Identifier> allStructures() {
			Set<Identifier> result = new LinkedHashSet<>(structures);
			children.forEach(child -> result.addAll(child.allStructures()));
			return Set.copyOf(result);
		}
	}

	/**
	 * Exactly one of group or structure is set; the two factories construct only those shapes.
	 */
	private record TreeRow(GroupNode group, Identifier structure, int depth) {
		private static TreeRow group(GroupNode group, int depth) {
			return new TreeRow(group, null, depth);
		}

		private static TreeRow structure(Identifier structure, int depth) {
			return new TreeRow(null, structure, depth);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 10, 0xFFFFFFFF);
		graphics.centeredText(font, Component.literal(status), width / 2, 25,
			canEdit ? 0xFFA0FFA0 : 0xFFFFAAAA);
		for (int index = 0; index < displayedRows.size(); index++) {
			TreeRow row = displayedRows.get(index);
			int y = listTop + index * 22 + 6;
			if (row.group() != null) {
				GroupNode group = row.group();
				boolean hovered = mouseX >= listLeft && mouseX < listLeft + listWidth
					&& mouseY >= listTop + index * 22 && mouseY < listTop + index * 22 + 20;
				String arrow = expandedGroups.contains(group.key) ? "▼ " : "▶ ";
				Component label = Component.literal(indent(row.depth()) + arrow + group.label
					+ " (" + group.totalStructures() + ")").withStyle(ChatFormatting.BOLD);
				int checkboxWidth = Math.max(Checkbox.getBoxSize(font),
					font.width("All") + Checkbox.getBoxSize(font) + 8);
				// Clips the header 4 pixels short of the checkbox column so long labels never run
				// under it.
				graphics.enableScissor(listLeft, listTop + index * 22,
					listLeft + listWidth - checkboxWidth - 4, listTop + index * 22 + 20);
				graphics.text(font, label, listLeft + 4, y, hovered ? 0xFFFFFFA0 : 0xFFFFFFFF);
				graphics.disableScissor();
			} else {
				Identifier id = row.structure();
				Component label = Component.literal(indent(row.depth()) + humanName(id))
					.append(Component.literal("  —  " + id).withStyle(ChatFormatting.DARK_GRAY));
				graphics.enableScissor(listLeft, listTop + index * 22,
					listLeft + listWidth - Checkbox.getBoxSize(font) - 8, listTop + index * 22 + 20);
				graphics.text(font, label, listLeft + 4, y, canEdit ? 0xFFE0E0E0 : 0xFF909090);
				graphics.disableScissor();
			}
		}
		// Thumb height is the visible share, at least 20 pixels. Example: track 198 with 9 of 30
		// rows gives 59; at scrollRow 10 of 21 the thumb top is 42 + 139 * 10 / 21 = 108.
		List<TreeRow> allRows = visibleRows();
		int visibleRows = visibleRowCount();
		int maxScroll = Math.max(0, allRows.size() - visibleRows);
		if (maxScroll > 0) {
			int trackX = listLeft + listWidth + 4;
			int trackHeight = listBottom - listTop;
			int thumbHeight = Math.max(20, trackHeight * visibleRows / allRows.size());
			int thumbY = listTop + (trackHeight - thumbHeight) * scrollRow / maxScroll;
			graphics.fill(trackX, listTop, trackX + 6, listBottom, 0x80303030);
			graphics.fill(trackX, thumbY, trackX + 6, thumbY + thumbHeight, 0xFFD0D0D0);
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The hit area reaches 10 pixels past the list so the wheel also works over the scrollbar.
		if (mouseX >= listLeft && mouseX <= listLeft + listWidth + 10
			&& mouseY >= listTop && mouseY < listBottom
			&& verticalAmount != 0) {
			int maxScroll = Math.max(0, visibleRows().size() - visibleRowCount());
			// Each wheel notch moves three rows, at least one, and a positive amount scrolls up.
			int amount = Math.max(1, (int) Math.round(Math.abs(verticalAmount) * 3));
			int nextScroll = Math.max(0, Math.min(maxScroll, scrollRow + (verticalAmount > 0 ? -amount : amount)));
			if (nextScroll != scrollRow) {
				scrollRow = nextScroll;
				rebuildWidgets();
			}
			// Wheel input over the list is consumed even when the offset is already at a limit.
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// A left click in the scrollbar strip starts a drag and jumps there, but only when rows
		// overflow the list.
		if (event.button() == 0
			&& event.x() >= listLeft + listWidth + 2 && event.x() <= listLeft + listWidth + 12
			&& event.y() >= listTop && event.y() < listBottom
			&& visibleRows().size() > visibleRowCount()) {
			draggingScrollbar = true;
			setDragging(true);
			scrollTo(event.y());
			return true;
		}
		// Other left clicks toggle a group only on its header, left of the All checkbox; clicks in
		// the 2-pixel gap or on structure rows fall through to the widgets.
		if (event.button() == 0 && event.x() >= listLeft && event.x() < listLeft + listWidth
			&& event.y() >= listTop && event.y() < listTop + displayedRows.size() * 22) {
			int rowIndex = (int) ((event.y() - listTop) / 22.0);
			int rowTop = listTop + rowIndex * 22;
			if (event.y() < rowTop + 20) {
				GroupNode group = displayedRows.get(rowIndex).group();
				int checkboxWidth = Math.max(Checkbox.getBoxSize(font),
					font.width("All") + Checkbox.getBoxSize(font) + 8);
				if (group != null && event.x() < listLeft + listWidth - checkboxWidth) {
					// remove returns false when the group was collapsed, and that is the case that
					// expands it.
					if (!expandedGroups.remove(group.key)) {
						expandedGroups.add(group.key);
					}
					rebuildWidgets();
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		// Dragging continues only after a press that started on the scrollbar.
		if (draggingScrollbar && event.button() == 0) {
			scrollTo(event.y());
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (draggingScrollbar && event.button() == 0) {
			draggingScrollbar = false;
			setDragging(false);
			return true;
		}
		return super.mouseReleased(event);
	}

	/**
	 * Maps the pointer so the thumb centre follows it, with the ratio clamped to 0 through 1.
	 * Example: track 198, thumb 59, pointer at listTop + 99 gives 69.5 / 139 = 0.5, and 0.5 * 21
	 * rounds to 11.
	 */
	private void scrollTo(double mouseY) {
		int totalRows = visibleRows().size();
		int visibleRows = visibleRowCount();
		int maxScroll = Math.max(0, totalRows - visibleRows);
		if (maxScroll == 0) {
			return;
		}
		int trackHeight = listBottom - listTop;
		int thumbHeight = Math.max(20, trackHeight * visibleRows / totalRows);
		double ratio = (mouseY - listTop - thumbHeight / 2.0) / (trackHeight - thumbHeight);
		int nextScroll = (int) Math.round(Math.max(0.0, Math.min(1.0, ratio)) * maxScroll);
		if (nextScroll != scrollRow) {
			scrollRow = nextScroll;
			rebuildWidgets();
		}
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
