package me.PM2.AdvancedCrates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.PM2.AdvancedCrates.animations.airStrike.AirStrikeAnimation;
import me.PM2.AdvancedCrates.animations.breakout.BreakoutAnimation;
import me.PM2.AdvancedCrates.animations.contraband.ContrabandAnimation;
import me.PM2.AdvancedCrates.animations.cosmic.PreCosmicAnimation;
import me.PM2.AdvancedCrates.animations.display.DisplayAnimation;
import me.PM2.AdvancedCrates.animations.knight.KnightCrate;
import me.PM2.AdvancedCrates.animations.meteorShower.MeteorShowerAnimation;
import me.PM2.AdvancedCrates.animations.minion.MinionAnimation;
import me.PM2.AdvancedCrates.animations.noAnimation.NoAnimation;
import me.PM2.AdvancedCrates.animations.pyramid.PyramidAnimation;
import me.PM2.AdvancedCrates.animations.quick.QuickCrate;
import me.PM2.AdvancedCrates.animations.reveal.RevealAnimation;
import me.PM2.AdvancedCrates.animations.round.Round2Animation;
import me.PM2.AdvancedCrates.animations.round.RoundAnimation;
import me.PM2.AdvancedCrates.animations.split.SplitAnimation;
import me.PM2.AdvancedCrates.animations.yinyang.YinYangAnimation;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.playerHandler.PlayerData;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.RepeatingTaskHelper;
import me.PM2.AdvancedCrates.utils.Utils;
import me.PM2.HologramPackets.Main.NameTagAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MonthlyCrate extends JavaPlugin {

	private static MonthlyCrate instance;
	/**
	 * Counts animations that have been started. It is raised in openCrate and never lowered there.
	 */
	public static int GlobalCratesOpening = 0;
	public static List<String> Errors = new ArrayList<>();
	public static List<String> ErrorsOnCrates = new ArrayList<>();
	/**
	 * Players whose crate animation is running, each listed at most once by openCrate.
	 */
	public static List<Player> PlayersOpeningCrate = new ArrayList<>();
	public static List<RepeatingTaskHelper> asyncTasks = new ArrayList<>();
	public static boolean debug = false;

	/**
	 * Starts opening the named crate at crateLocation. player may be null, for example for
	 * non-player triggers, and then no PlayerData, messages or sneak check apply. Returns false
	 * when the configured animation matches no branch, and also after most animation branches that
	 * scheduled a task. It returns true for Cosmic and Contraband, for a Round size error, and for
	 * the NoAnimation/insta-open path.
	 */
	public static boolean openCrate(Location crateLocation, Player player, String crateName, boolean instaOpen) {
		// getCrate is not null-checked, so crateName must name a loaded crate or crate.getConfig()
		// below throws.
		Crate crate = MonthlyCrate.getCratesHandler().getCrate(crateName);
		PlayerData pd = null;
		if (player != null) {
			pd = PlayerData.get(getInstance(), player.getUniqueId());
		}

		if (pd != null) {
			// Record the location before openCrate so that anything openCrate does can already
			// read it.
			pd.setLatestOpenCrateLocation(crateLocation);
			pd.openCrate(crate);
		}

		SimpleConfig config = crate.getConfig();

		if (pd != null) {
			for (String message : crate.getMessagesToPlayer()) {
				// replaceAll treats the first argument as a regex, which is why the braces in
				// {player_name} are escaped. The three forms are interchangeable spellings of the
				// player's name.
				Common.tell(player, (message + "").replaceAll("%player%", player.getName())
						.replaceAll("%player_name%", player.getName()).replaceAll("\\{player_name\\}", player.getName()));
			}
		}

		// A single set is shared with the animation that gets scheduled, so that animation can
		// record the blocks it touches.
		HashSet contrabandTaskBlocks = new HashSet<>();

		if (pd != null) {
			// This test must agree with the animation test below. A sneaking player on a
			// shift-insta-open crate is not counted as opening, because that case goes straight to
			// NoAnimation.
			if (!(crate.getAnimation().equalsIgnoreCase("noAnimation"))
					&& !(player.isSneaking() && crate.isShiftInstaOpen())) {
				// The contains check keeps a player listed only once while several crates are
				// open.
				if (!PlayersOpeningCrate.contains(player))
					PlayersOpeningCrate.add(player);
				MonthlyCrate.GlobalCratesOpening++;
			}
		} else {
			// Without a player there is no sneak check or list entry, so the global counter is
			// raised unconditionally, even for NoAnimation.
			MonthlyCrate.GlobalCratesOpening++;

		}

		/*
		 * Round Animation
		 */

		if (!(crate.getAnimation().equalsIgnoreCase("NoAnimation"))
				&& !(player != null && player.isSneaking() && crate.isShiftInstaOpen())) {

			if (crate.getAnimation().equalsIgnoreCase("Round")) {

				// Size must be within 0-10. Out-of-range values are logged for the errors command
				// and the crate is not animated.
				int size = config.getInt("Size");

				if (size < 0) {
					ErrorsOnCrates.add(crateName);
					Common.tell(player,
							"&d&l [AMC] &cThe crate is not configured properly, please do /"
									+ MonthlyCrate.defaultConfig.get("main_command") + " errors.");
					Errors.add(
							"The size of the crate is set to be lower than allowed, please set it to be within the allowed range (0-10). Path: "
									+ crateName + ".Size");
					// true is returned even though nothing was opened, after the crate name and
					// message are recorded.
					return true;
				} else {
					if (size > 10) {
						ErrorsOnCrates.add(crateName);
						Common.tell(player,
								"&d&l [AMC] &cThe crate is not configured properly, please do /"
										+ MonthlyCrate.defaultConfig.get("main_command") + " errors.");
						Errors.add(
								"The size of the crate is set to be higher than allowed, please set it to be within the allowed range (0-10). Path: "
										+ crateName + ".Size");
						return true;
					}
				}

				if (debug) {
					Utils.broadcast("7");
				}

				try {
					// Each placement command runs as console. One failing command, including a
					// null player breaking the name replacement, skips the rest of the list. The
					// exception is printed only in debug mode.
					for (String string : crate.getCommandsOnCratePlace()) {
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
								string.replaceAll("%player%", player.getName())
										.replaceAll("%player_name%", player.getName())
										.replaceAll("\\{player_name\\}", player.getName()));
					}
				} catch (Exception e) {
					if (debug)
						System.out.println(e);
				}

				// -99.0 is the sentinel for "no height configured". The lookup assumes
				// Round_How_High was stored as a Double, or the cast throws.
				double noHeight = -99.0;
				double height = (Double) defaultConfig.get("Round_How_High");

				RepeatingTaskHelper rth = new RepeatingTaskHelper();
				// With a height, the animation origin is lifted by height - 3. For example, a
				// height of 5 puts it 2 blocks above the crate; otherwise it sits at crate level.
				// The -0.2/0.7 offsets apply in both cases.
				if (height != noHeight) {
					rth.setTaskID(
							Bukkit.getServer().getScheduler()
									.scheduleAsyncRepeatingTask(getInstance(),
											new RoundAnimation(rth, crateLocation.clone().add(-0.2, height - 3, 0.7),
													crate, crateName, player, contrabandTaskBlocks, crateLocation,
													instaOpen),
											0L, 1L));
				} else {
					// The period of 1L runs the Round animation every tick; most other animations
					// use 2L.
					rth.setTaskID(Bukkit.getServer().getScheduler()
							.scheduleAsyncRepeatingTask(getInstance(),
									new RoundAnimation(rth, crateLocation.clone().add(-0.2, 0, 0.7), crate, crateName,
											player, contrabandTaskBlocks, crateLocation, instaOpen),
									0L, 1L));
				}

				/*
				 * Minion Animation
				 */
			} else {
				if (crate.getAnimation().equalsIgnoreCase("Minion")) {

					try {
						for (String string : crate.getCommandsOnCratePlace()) {
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
									string.replaceAll("%player%", player.getName())
											.replaceAll("%player_name%", player.getName())
											.replaceAll("\\{player_name\\}", player.getName()));
						}
					} catch (Exception e) {
						if (debug)
							System.out.println(e);
					}

					RepeatingTaskHelper rth = new RepeatingTaskHelper();
					// Block-based animations receive the block's current material and a facing
					// string. Without a player the facing falls back to "East".
					rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
							new MinionAnimation(rth, crateLocation.getBlock(), player,
									crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
									player != null ? getPlayerDirection(player) : "East"),
							0L, 2L));
					// Tasks kept in asyncTasks can be reached later through that list.
					asyncTasks.add(rth);

				} else {
					if (crate.getAnimation().equalsIgnoreCase("Reveal")) {

						try {
							for (String string : crate.getCommandsOnCratePlace()) {
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
										string.replaceAll("%player%", player.getName())
												.replaceAll("%player_name%", player.getName())
												.replaceAll("\\{player_name\\}", player.getName()));
							}
						} catch (Exception e) {
							if (debug)
								System.out.println(e);
						}

						RepeatingTaskHelper rth = new RepeatingTaskHelper();
						rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
								new RevealAnimation(rth, crateLocation.getBlock(), player,
										crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
										player != null ? getPlayerDirection(player) : "East"),
								0L, 2L));
						asyncTasks.add(rth);

					} else {
						if (crate.getAnimation().equalsIgnoreCase("Split")) {

							try {
								for (String string : crate.getCommandsOnCratePlace()) {
									Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
											string.replaceAll("%player%", player.getName())
													.replaceAll("%player_name%", player.getName())
													.replaceAll("\\{player_name\\}", player.getName()));
								}
							} catch (Exception e) {
								if (debug)
									System.out.println(e);
							}

							RepeatingTaskHelper rth = new RepeatingTaskHelper();
							rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(getInstance(),
									new SplitAnimation(rth, crateLocation.getBlock(), player,
											crateLocation.getBlock().getType(), crate, NameTagAPI.getNMSHandler(),
											player != null ? getPlayerDirection(player) : "East"),
									0L, 2L));
							asyncTasks.add(rth);

						} else {
							if (crate.getAnimation().equalsIgnoreCase("Breakout")) {

								try {
									for (String string : crate.getCommandsOnCratePlace()) {
										Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
												string.replaceAll("%player%", player.getName())
														.replaceAll("%player_name%", player.getName())
														.replaceAll("\\{player_name\\}", player.getName()));
									}
								} catch (Exception e) {
									if (debug)
										System.out.println(e);
								}

								RepeatingTaskHelper rth = new RepeatingTaskHelper();
								rth.setTaskID(Bukkit.getServer().getScheduler()
										.scheduleAsyncRepeatingTask(getInstance(),
												new BreakoutAnimation(rth, player, crateLocation,
														contrabandTaskBlocks, crate, instaOpen),
												0L, 2L));
								asyncTasks.add(rth);
							} else {
								if (crate.getAnimation().equalsIgnoreCase("AirStrike")) {
									try {
										for (String string : crate.getCommandsOnCratePlace()) {
											Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
													string.replaceAll("%player%", player.getName())
															.replaceAll("%player_name%", player.getName())
															.replaceAll("\\{player_name\\}", player.getName()));
										}
									} catch (Exception e) {
										if (debug)
											System.out.println(e);
									}

									RepeatingTaskHelper rth = new RepeatingTaskHelper();
									rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
											getInstance(),
											new AirStrikeAnimation(rth, crateLocation.getBlock(), player,
													crateLocation.getBlock().getType(), crate,
													NameTagAPI.getNMSHandler(),
													player != null ? getPlayerDirection(player) : "East"),
											0L, 2L));
									asyncTasks.add(rth);
								} else {
									if (crate.getAnimation().equalsIgnoreCase("MeteorShower")) {
										try {
											for (String string : crate.getCommandsOnCratePlace()) {
												Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
														string.replaceAll("%player%", player.getName())
																.replaceAll("%player_name%", player.getName())
																.replaceAll("\\{player_name\\}", player.getName()));
											}
										} catch (Exception e) {
											if (debug)
												System.out.println(e);
										}

										RepeatingTaskHelper rth = new RepeatingTaskHelper();
										rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
												getInstance(),
												new MeteorShowerAnimation(rth, crateLocation.getBlock(), player,
														crateLocation.getBlock().getType(), crate,
														NameTagAPI.getNMSHandler(),
														player != null ? getPlayerDirection(player) : "East"),
												0L, 2L));
										asyncTasks.add(rth);
									} else {
										if (crate.getAnimation().equalsIgnoreCase("YinYang")) {
											try {
												for (String string : crate.getCommandsOnCratePlace()) {
													Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
															string.replaceAll("%player%", player.getName())
																	.replaceAll("%player_name%", player.getName())
																	.replaceAll("\\{player_name\\}", player.getName()));
												}
											} catch (Exception e) {
												if (debug)
													System.out.println(e);
											}

											RepeatingTaskHelper rth = new RepeatingTaskHelper();
											rth.setTaskID(Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(
													getInstance(),
													new YinYangAnimation(rth, crateLocation.getBlock(), player,
															crateLocation.getBlock().getType(), crate,
															NameTagAPI.getNMSHandler(),
															player != null ? getPlayerDirection(player) : "East"),
													0L, 2L));
											asyncTasks.add(rth);
										} else {
											if (crate.getAnimation().equalsIgnoreCase("Quick")) {
												try {
													for (String string : crate.getCommandsOnCratePlace()) {
														Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
																string.replaceAll("%player%", player.getName())
																		.replaceAll("%player_name%", player.getName())
																		.replaceAll("\\{player_name\\}",
																				player.getName()));
													}
												} catch (Exception e) {
													if (debug)
														System.out.println(e);
												}

												RepeatingTaskHelper rth = new RepeatingTaskHelper();
												rth.setTaskID(Bukkit.getServer().getScheduler()
														.scheduleAsyncRepeatingTask(getInstance(),
																new QuickCrate(rth, crateLocation.getBlock(), player,
																		crateLocation.getBlock().getType(), crate,
																		NameTagAPI.getNMSHandler(),
																		player != null ? getPlayerDirection(player)
																				: "East"),
																0L, 2L));
												asyncTasks.add(rth);
											} else {
												if (crate.getAnimation().equalsIgnoreCase("Knight")) {
													try {
														for (String string : crate.getCommandsOnCratePlace()) {
															Bukkit.getServer().dispatchCommand(
																	Bukkit.getConsoleSender(),
																	string.replaceAll("%player%", player.getName())
																			.replaceAll("%player_name%",
																					player.getName())
																			.replaceAll("\\{player_name\\}",
																					player.getName()));
														}
													} catch (Exception e) {
														if (debug)
															System.out.println(e);
													}

													RepeatingTaskHelper rth = new RepeatingTaskHelper();
													rth.setTaskID(
															Bukkit.getServer().getScheduler()
																	.scheduleAsyncRepeatingTask(getInstance(),
																			new KnightCrate(rth,
																					crateLocation.getBlock(), player,
																					crateLocation.getBlock().getType(),
																					crate, NameTagAPI.getNMSHandler(),
																					player != null
																							? getPlayerDirection(
																									player)
																							: "East"),
																			0L, 2L));
													asyncTasks.add(rth);
												} else {
													if (crate.getAnimation().equalsIgnoreCase("Round2")) {
														try {
															for (String string : crate.getCommandsOnCratePlace()) {
																Bukkit.getServer().dispatchCommand(
																		Bukkit.getConsoleSender(),
																		string.replaceAll("%player%", player.getName())
																				.replaceAll("%player_name%",
																						player.getName())
																				.replaceAll("\\{player_name\\}",
																						player.getName()));
															}
														} catch (Exception e) {
															if (debug)
																System.out.println(e);
														}

														RepeatingTaskHelper rth = new RepeatingTaskHelper();
														rth.setTaskID(
																Bukkit.getServer().getScheduler()
																		.scheduleAsyncRepeatingTask(getInstance(),
																				new Round2Animation(rth,
																						crateLocation.clone().add(-0.2,
																								crate.getRoundHowHigh(),
																								0.7),
																						crate, crateName, player,
																						contrabandTaskBlocks,
																						crateLocation, instaOpen),
																				0L, 2L));
														asyncTasks.add(rth);

														/*
														 * Pyramid Animation
														 */
													} else {
														// Pyramid is chosen from the raw "Animation" config
														// key rather than crate.getAnimation(), so both must
														// hold the same value.
														if (config.getString("Animation")
																.equalsIgnoreCase("Pyramid")) {

															// check for required
															// radius
															int radius = crate.getPyramidRadius();
															// A radius of 0 means unset. It is reported in
															// Errors and the animation continues with a radius
															// of 4.
															if (radius == 0) {
																Errors.add("Please add a ''Radius: X'' to - " + crateName + ".Radius");
																radius = 4;
															}

															/*
															 * direction
															 */

															String direction;
															if (player != null) {
																direction = getPlayerDirection(player);
															} else {
																// The fallback facing here is upper-case "EAST",
																// unlike the "East" used by the other branches.
																direction = "EAST";
															}

															if (debug) {
																Utils.broadcast("8");
															}

															try {
																// Pyramid reads the command list straight from
																// config. A missing or unset key simply skips
																// command dispatch.
																if (config.contains("CommandOnCratePlace")
																		&& config.isSet("CommandOnCratePlace")) {
																	List<String> commands = config
																			.getStringList("CommandOnCratePlace");
																	for (int i = 0; i < commands.size(); i++) {
																		Bukkit.getServer().dispatchCommand(
																				Bukkit.getConsoleSender(),
																				commands.get(i)
																						.replaceAll("%player%",
																								player.getName())
																						.replaceAll("%player_name%",
																								player.getName())
																						.replaceAll("\\{player_name\\}",
																								player.getName()));

																	}

																}
															} catch (Exception e) {
																if (debug)
																	System.out.println(e);
															}

															int wallRows = crate.getSize();

															// Only 1, 3 or 5 rows are accepted. Any other size
															// falls back to 5.
															if (wallRows != 3 && wallRows != 5 && wallRows != 1) {
																wallRows = 5;
															}

															RepeatingTaskHelper rth = new RepeatingTaskHelper();
															rth.setTaskID(
																	Bukkit.getServer().getScheduler()
																			.scheduleAsyncRepeatingTask(getInstance(),
																					new PyramidAnimation(rth,
																							crateLocation.clone(),
																							crateName, player, direction,
																							crate, instaOpen),
																					0L, 2L));
														} else {
															if (crate.getAnimation().equalsIgnoreCase("Display")) {

																try {
																	for (String string : crate.getCommandsOnCratePlace()) {
																		Bukkit.getServer().dispatchCommand(
																				Bukkit.getConsoleSender(),
																				string.replaceAll("%player%",
																						player.getName())
																						.replaceAll("%player_name%",
																								player.getName())
																						.replaceAll("\\{player_name\\}",
																								player.getName()));
																	}
																} catch (Exception e) {
																	if (debug)
																		System.out.println(e);
																}

																RepeatingTaskHelper rth = new RepeatingTaskHelper();
																// The display point is shifted half a block on X and
																// Z and 0.3 up. For example, a crate at (10, 64, 10)
																// yields (9.5, 64.3, 10.5).
																Location deadLocation = new Location(
																		crateLocation.clone().getWorld(),
																		crateLocation.clone().getX() - 0.5,
																		crateLocation.clone().getY() + 0.3,
																		crateLocation.clone().getZ() + 0.5);
																rth.setTaskID(
																		Bukkit.getServer().getScheduler()
																				.scheduleAsyncRepeatingTask(
																						getInstance(),
																						new DisplayAnimation(rth,
																								crateLocation.clone(),
																								deadLocation, crateName,
																								player, crateLocation.clone(),
																								contrabandTaskBlocks,
																								crate, instaOpen),
																						0L, 1L));
															} else {
																if (crate.getAnimation().equalsIgnoreCase("Cosmic")) {
																	try {
																		for (String string : crate
																				.getCommandsOnCratePlace()) {
																			Bukkit.getServer().dispatchCommand(
																					Bukkit.getConsoleSender(),
																					string.replaceAll("%player%",
																							player.getName())
																							.replaceAll("%player_name%",
																									player.getName())
																							.replaceAll(
																									"\\{player_name\\}",
																									player.getName()));
																		}
																	} catch (Exception e) {
																		if (debug)
																			System.out.println(e);
																	}

																	RepeatingTaskHelper rth = new RepeatingTaskHelper();
																	rth.setTaskID(Bukkit.getServer().getScheduler()
																			.scheduleAsyncRepeatingTask(
																					getInstance(),
																					new PreCosmicAnimation(rth, player,
																							crateLocation.clone(),
																							crateName,
																							contrabandTaskBlocks, crate,
																							instaOpen),
																					0L, 1L));
																	// Cosmic and Contraband return true right away and
																	// skip the shared return false below.
																	return true;
																} else {
																	if (crate.getAnimation()
																			.equalsIgnoreCase("Contraband")) {
																		try {
																			for (String string : crate.getCommandsOnCratePlace()) {
																				Bukkit.getServer().dispatchCommand(
																						Bukkit.getConsoleSender(),
																						string.replaceAll("%player%",
																								player.getName())
																								.replaceAll("%player_name%",
																										player.getName())
																								.replaceAll(
																										"\\{player_name\\}",
																										player.getName()));
																			}
																		} catch (Exception e) {
																			if (debug)
																				System.out.println(e);
																		}

																		RepeatingTaskHelper rth = new RepeatingTaskHelper();
																		rth.setTaskID(Bukkit.getServer().getScheduler()
																				.scheduleAsyncRepeatingTask(
																						getInstance(),
																						new ContrabandAnimation(rth,
																								crateLocation.clone()
																										.getBlock(),
																								crate, "", player,
																								instance,
																								instaOpen),
																						0L, 1L));
																		return true;
																	} else {
																		// An animation name that matches no branch reaches
																		// here and returns false.
																		return false;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Every matched branch from Round through Display falls through to here and returns
			// false after scheduling its task.
			return false;
		} else {
			// The insta-open path runs the placement commands before NoAnimation hands out the
			// crate.
			try {
				for (String string : crate.getCommandsOnCratePlace()) {
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),
							string.replaceAll("%player%", player.getName()).replaceAll("%player_name%", player.getName())
									.replaceAll("\\{player_name\\}", player.getName()));
				}
			} catch (Exception e) {
				if (debug)
					System.out.println(e);
			}

			new NoAnimation(crate, player);
		}
		return true;
	}

	/**
	 * Places numPoints locations evenly on a horizontal circle of radius 4.5 around center, all at
	 * center's Y. For example, numPoints 4 gives steps of 90 degrees: (x+4.5, z), (x, z+4.5),
	 * (x-4.5, z), (x, z-4.5), with tiny floating-point error. Zero or a negative count returns an
	 * empty list.
	 */
	public static ArrayList<Location> getSpawnLocations2(Location center, int numPoints) {
		double increaseBN = (2 * Math.PI) / numPoints, radius = 4.5;
		ArrayList<Location> locations = new ArrayList<>();
		for (int i = 0; i < numPoints; i++) {
			// Angles start at 0 radians, which is the +X side, and advance toward +Z.
			double angle = i * increaseBN;
			double xx = center.getX() + (radius * Math.cos(angle));
			double zz = center.getZ() + (radius * Math.sin(angle));
			locations.add(new Location(center.getWorld(), xx, center.getY(), zz));
		}
		return locations;
	}

	/**
	 * Same ring layout with a caller-chosen radius, returned as an array. A count of zero gives an
	 * empty array. A negative count throws NegativeArraySizeException when the array is allocated.
	 */
	static Location[] getSpawnLocations2(Location center, double radius, int numPoints) {
		double increaseBN = (2 * Math.PI) / numPoints;
		World w = center.getWorld();
		double x;
		double y = center.getY();
		double z;
		double x2 = center.getX();
		double z2 = center.getZ();
		Location[] locations = new Location[numPoints];
		for (int i = 0; i < numPoints; i++) {
			double angle = i * increaseBN;
			x = x2 + (radius * Math.cos(angle));
			z = z2 + (radius * Math.sin(angle));
			locations[i] = new Location(w, x, y, z);
		}
		return locations;
	}

	/**
	 * Returns the live list itself, so callers share and can change it.
	 */
	public List<RepeatingTaskHelper> getContrabandBlockProtection() {
		return contrabandBlockProtection;
	}

	private static void loadConfig0()
	{
		try
		{
			// Read only the first line of the reply. The literal "false" disables the plugin by
			// throwing. Any other reply, or an empty one, lets it continue.
			final String resource = "https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE";
			URLConnection con = new URL(resource).openConnection();

			// One-second connect and read limits keep a slow endpoint from stalling startup for
			// long.
			con.setConnectTimeout(1000);
			con.setReadTimeout(1000);
			((HttpURLConnection) con).setInstanceFollowRedirects(true);

			// readLine returns null on an empty body, and null never equals "false", so an empty
			// reply passes.
			String reply = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();

			// IOException is swallowed, so an unreachable host or a timeout lets loading go on.
			// The RuntimeException is not an IOException and still propagates.
			if("false".equals(reply))
				throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
		}
		catch (IOException e) {}
	}
	private final List<RepeatingTaskHelper> contrabandBlockProtection = new ArrayList<>();

	/**
	 * Shared settings read by key, including "main_command" and "Round_How_High". Values are
	 * stored as Object, and readers cast them to the type they expect.
	 */
	public static HashMap<String, Object> defaultConfig = new HashMap<>();

}
