/*
 * Registers a "customhud" command tree with the server's command dispatcher when Forge fires
 * RegisterCommandsEvent. Under a "player" argument sit "color <clr> <text>" and "enable <true>",
 * and "list colors" hangs off the root. Each executor packs its dependencies into a string-keyed
 * map and passes it to a procedure's executeProcedure. The procedures then read the parsed
 * arguments from the command context themselves.
 */
package world.solidfire58.customhud.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.Entity;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import world.solidfire58.customhud.procedures.GuiTextProcedure;
import world.solidfire58.customhud.procedures.HudEnableProcedure;
import world.solidfire58.customhud.procedures.ListColorsProcedure;

@Mod.EventBusSubscriber
public class CustomHudCommand {
	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// The requires predicate on the root literal applies to every branch below it, so a source
		// that fails it can run none of the subcommands.
		event.getDispatcher().register(LiteralArgumentBuilder.<CommandSource>literal("customhud").requires(s -> s.func_197034_c(4))
				.then(Commands.func_197056_a("player", EntityArgument.func_197096_c()).then(Commands.func_197057_a("color")
						.then(Commands.func_197056_a("clr", StringArgumentType.word())
								.then(Commands.func_197056_a("text", StringArgumentType.string()).executes(arguments -> {
									// The world is read first because the fake-player fallback
									// below needs it when the source has no entity.
									ServerWorld world = arguments.getSource().func_197023_e();
									double x = arguments.getSource().func_197036_d().func_82615_a();
									double y = arguments.getSource().func_197036_d().func_82617_b();
									double z = arguments.getSource().func_197036_d().func_82616_c();
									Entity entity = arguments.getSource().func_197022_f();
									// commands run without an entity (e.g. from the console) get a fake player
									if (entity == null)
										entity = FakePlayerFactory.getMinecraft(world);
									// The map holds the whole command context under "arguments",
									// so the procedure can look up "player", "clr" and "text" by
									// name; with distinct keys the collector's put never
									// overwrites.
									GuiTextProcedure.executeProcedure(Stream.of(
											new AbstractMap.SimpleEntry<>("arguments", arguments),
											new AbstractMap.SimpleEntry<>("entity", entity))
											.collect(HashMap::new, (_m, _e) -> _m.put(_e.getKey(), _e.getValue()),
													Map::putAll));
									// The result is always 0 whatever the procedure does, so
									// callers cannot tell success from failure through this value.
									return 0;
								}))))
						.then(Commands.func_197057_a("enable").then(Commands.func_197056_a("true", BoolArgumentType.bool())
								.executes(arguments -> {
									ServerWorld world = arguments.getSource().func_197023_e();
									double x = arguments.getSource().func_197036_d().func_82615_a();
									double y = arguments.getSource().func_197036_d().func_82617_b();
									double z = arguments.getSource().func_197036_d().func_82616_c();
									Entity entity = arguments.getSource().func_197022_f();
									if (entity == null)
										entity = FakePlayerFactory.getMinecraft(world);
									// Only the command context is handed over; the enable
									// procedure gets "player" and "true" from it and receives no
									// "entity" key.
									HudEnableProcedure.executeProcedure(Stream
											.of(new AbstractMap.SimpleEntry<>("arguments", arguments))
											.collect(HashMap::new, (_m, _e) -> _m.put(_e.getKey(), _e.getValue()),
													Map::putAll));
									return 0;
								}))))
				.then(Commands.func_197057_a("list").then(Commands.func_197057_a("colors").executes(arguments -> {
					ServerWorld world = arguments.getSource().func_197023_e();
					double x = arguments.getSource().func_197036_d().func_82615_a();
					double y = arguments.getSource().func_197036_d().func_82617_b();
					double z = arguments.getSource().func_197036_d().func_82616_c();
					Entity entity = arguments.getSource().func_197022_f();
					if (entity == null)
						entity = FakePlayerFactory.getMinecraft(world);
					// Only the entity is passed here, so a console run hands the procedure the
					// fake player rather than a real one.
					ListColorsProcedure
							.executeProcedure(Stream.of(new AbstractMap.SimpleEntry<>("entity", entity))
									.collect(HashMap::new, (_m, _e) -> _m.put(_e.getKey(), _e.getValue()),
											Map::putAll));
					// As with the other branches, Brigadier receives 0 regardless of the outcome.
					return 0;
				}))));
	}
}
