/*
 * Models one crate reward read from a config section: the first constructor loads the item, the
 * random-number range, player messages and linked reward paths, and keeps the config and path so
 * writeToFile can save edits back. giveReward is the delivery path. It may hand over the
 * configured item, then schedules the reward's commands on the server thread with placeholders
 * filled in, sends the crate's per-path messages and broadcasts, and then gives each linked
 * reward. After loading, linked rewards are known only by path, so Reward objects must be attached
 * with addLinkedReward or setLinkedRewards before giveReward can reach them.
 */
package me.PM2.AdvancedCrates.rewards;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.PM2.AdvancedCrates.MonthlyCrate;
import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.Common;
import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class Reward implements Comparable<Reward> {

	private final MonthlyCrate amc;
	/**
	 * Stays 1.0 unless setChance changes it; compareTo orders by it and writeToFile saves it under
	 * Chance.
	 */
	private double chance = 1.0D;
	private final ItemStack reward;
	private ItemBuilder displayBuilder;
	private final SaveableItemBuilder builder;
	
	private List<Reward> linkedRewards = new ArrayList<Reward>();
	/**
	 * Config paths from the LinkedRewards list, saved back by writeToFile; they are kept apart
	 * from the linkedRewards objects above.
	 */
	private List<String> linkedRewardsPaths = new ArrayList<String>();
	
	private String rewardPreviewName = "";
	private List<String> rewardPreviewLores = new ArrayList<String>();
	private boolean giveConfiguratedItem = false;
	private List<String> commands = new ArrayList<String>();
	
	private final String path;
	private final SimpleConfig config;
	private final String pathWithoutCrate;
	private final ItemBuilder itemBuilder;
	
	private boolean guaranteedReward = false;

	/**
	 * With max at 0, no random number is drawn and giveReward uses the min.
	 */
	private double randomNumberMin = 0.0d;
	private double randomNumberMax = 0.0d;
	private boolean randomNumberDoubleValue = false;
	private List<String> messagesToPlayer;
	
	public Reward(final MonthlyCrate amc, final SimpleConfig config, final String path) {
		this.amc = amc;

		builder = new SaveableItemBuilder(new ItemStack(Material.STONE));
		builder.loadItem(config, path);
		// Each key is optional; a missing one keeps the default of 0, 0 or false.
		if(config.isSet(path + ".RandomNumberMin")) this.randomNumberMin = config.getDouble(path + ".RandomNumberMin");
		if(config.isSet(path + ".RandomNumberMax")) this.randomNumberMax = config.getDouble(path + ".RandomNumberMax");
		if(config.isSet(path + ".RandomNumberDecimals")) this.randomNumberDoubleValue = config.getBoolean(path + ".RandomNumberDecimals");

		this.itemBuilder = builder.getItemBuilder();
		this.reward = builder.getItemStack();
		
		this.path = path;
		this.config = config;
		// For "Crate1.Rewards.Diamond" this gives "Rewards.Diamond"; a path with no dot is kept
		// whole.
		this.pathWithoutCrate = path.substring(!path.contains(".") ? 0 : path.indexOf(".") + 1);
		
		if(config.isSet(path + ".MessagesToPlayer")) {
			this.messagesToPlayer = config.getStringList(path + ".MessagesToPlayer");
		}
		
		// The preview item works on a clone so that the NBT tag and any name or lore changes go to
		// the display copy.
		this.displayBuilder = itemBuilder.clone();
		displayBuilder.addNBT("AMC", "Preview");
		if(rewardPreviewName != null && !rewardPreviewName.isEmpty()) displayBuilder.setName(getRewardPreviewName());
		if(rewardPreviewLores != null && !rewardPreviewLores.isEmpty()) displayBuilder.setLore(rewardPreviewLores);
		if(config.contains(getPath()+".LinkedRewards")) setLinkedRewardsPaths(config.getStringList(getPath()+".LinkedRewards"));
	}
	
	/**
	 * When skipItem is true the stored item is not loaded and the builder keeps its stone placeholder;
	 * random number range, messages, preview and linked paths are all left unset.
	 */
	public Reward(final MonthlyCrate amc, final SimpleConfig config, final String path, final boolean skipItem) {
		this.amc = amc;

		builder = new SaveableItemBuilder(new ItemStack(Material.STONE));
		if(!skipItem) builder.loadItem(config, path);

		this.itemBuilder = builder.getItemBuilder();
		this.reward = builder.getItemStack();
		
		this.path = path;
		this.config = config;
		this.pathWithoutCrate = path.substring(!path.contains(".") ? 0 : path.indexOf(".") + 1);
		
	}

	public MonthlyCrate getAmc() { return this.amc; }

	public double getChance() { return this.chance; }

	public void setChance(final double chance) { this.chance = chance; }

	public ItemStack getReward() { return this.reward; }
	
	public SaveableItemBuilder getSaveableItemBuilder() { return builder; }
	
	/**
	 * Name falls back from the colorized preview name, to the item's display name, to fixed
	 * placeholder text; lore falls back from preview lore to item lore, else it is left as is.
	 */
	public void loadDisplayBuilderData() {
		if(displayBuilder != null) {
			if(getRewardPreviewName() != null && !getRewardPreviewName().isEmpty()) {
				displayBuilder.setName(Common.colorize(getRewardPreviewName()));
			} else {
				displayBuilder.setName(getItemBuilder().getDisplayName() != null ? getItemBuilder().getDisplayName() : "Set a custom name for this reward");
			}
			if(getRewardPreviewLores() != null && !getRewardPreviewLores().isEmpty()) {
				displayBuilder.setLore(Common.colorizeList(getRewardPreviewLores()));
			} else {
				if(getItemBuilder().getLores() != null && !getItemBuilder().getLores().isEmpty()) displayBuilder.setLore(Common.colorizeList(getItemBuilder().getLores())); 
			}
		}
	}

	public String getRewardPreviewName() { return rewardPreviewName; }

	public void setRewardPreviewName(String rewardPreviewName) { this.rewardPreviewName = rewardPreviewName; }

	public List<String> getRewardPreviewLores() { return rewardPreviewLores; }

	public void setRewardPreviewLores(List<String> rewardPreviewLores) { this.rewardPreviewLores = rewardPreviewLores; }

	public boolean isGiveConfiguratedItem() { return giveConfiguratedItem; }

	public void setGiveConfiguratedItem(boolean giveConfiguratedItem) { this.giveConfiguratedItem = giveConfiguratedItem; }

	public ItemBuilder getDisplayBuilder() { return displayBuilder; }

	public void setDisplayBuilder(ItemBuilder displayBuilder) { this.displayBuilder = displayBuilder; }

	public List<String> getCommands() { return commands; }
	
	public List<String> getMessagesToPlayer() {
		return messagesToPlayer;
	}

	public void setCommands(List<String> commands) { this.commands = commands; }

	public String getPath() { return path; }

	/**
	 * All keys are set first and saveConfig runs once at the end, so the file is written in a
	 * single pass.
	 */
	public void writeToFile() {
		getSaveableItemBuilder().saveItem(config, getPath(), false);
		config.set(getPath() + ".GiveConfiguratedItem", isGiveConfiguratedItem());
		config.set(getPath() + ".LinkedRewards", getLinkedRewardsPaths());
		config.set(getPath() + ".Commands", getCommands());
		config.set(getPath() + ".Chance", getChance());
		config.saveConfig();

	}

	public String delete(final boolean shouldReturn) {
		String deletedRewards = "";

		// Looks through the low-reward list of every loaded crate, clears this reward's section by
		// setting its path to null, and saves that crate's file.
		for(final Crate crate : MonthlyCrate.getCratesHandler().getCratesSet()) {
			for(final Reward reward : crate.getLowRewards()) {
				if(reward.equals(this)) {
					crate.getConfig().set(path, null);
					crate.getConfig().saveConfig();
					crate.getLowRewards().remove(reward);
					// The list was just changed inside its own for-each, so carrying on would
					// throw ConcurrentModificationException.
					break;
				}
			}
		}

		return deletedRewards;
	}

	public String getPathWithoutCrate() { return pathWithoutCrate; }

	public ItemBuilder getItemBuilder() { return itemBuilder; }

	public ItemStack giveConfiguratedItem() {
		return itemBuilder.getGiveConfiguratedItemReward();
	}

	public ItemStack getConfiguratedItem() {
		return itemBuilder.getGiveConfiguratedItemReward();
	}

	public boolean isGuaranteedReward() { return guaranteedReward; }

	public void setGuaranteedReward(boolean guaranteedReward) { this.guaranteedReward = guaranteedReward; }

	public double getRandomNumberMin() { return randomNumberMin; }

	public void setRandomNumberMin(double randomNumberMin) { this.randomNumberMin = randomNumberMin; }

	public double getRandomNumberMax() { return randomNumberMax; }

	public void setRandomNumberMax(double randomNumberMax) { this.randomNumberMax = randomNumberMax; }

	public boolean isRandomNumberDoubleValue() { return randomNumberDoubleValue; }

	public void setRandomNumberDoubleValue(boolean randomNumberDoubleValue) { this.randomNumberDoubleValue = randomNumberDoubleValue; }

	public List<Reward> getLinkedRewards() { return this.linkedRewards; }
	
	public void addLinkedReward(final Reward reward) {
		this.linkedRewards.add(reward);
	}
	
	public void setLinkedRewards(final List<Reward> rewards) { this.linkedRewards = rewards; }
	
	public List<String> getLinkedRewardsPaths() { return this.linkedRewardsPaths; }
	
	public void setLinkedRewardsPaths(final List<String> paths) { this.linkedRewardsPaths = paths; }
	
	/**
	 * A randomNumb of 0 means no number was supplied, so the number is drawn from this reward's
	 * own range.
	 */
	public void giveReward(Player pl, Crate crate, double randomNumb) {
		final String rewardPath = getPath();
		final List<String> commands = getCommands();
		
		if(isGiveConfiguratedItem()) {
			// firstEmpty returns -1 when there is no free slot, so the item is dropped at the
			// player's feet.
			if(pl.getInventory().firstEmpty() == -1) {
				pl.getWorld().dropItem(pl.getLocation(), getConfiguratedItem());
			} else pl.getInventory().addItem(getConfiguratedItem());
		}
		
		// Commands are dispatched by runTask on the next server tick, so they run after the
		// messages sent below.
		new BukkitRunnable() {
			@Override
			public void run() {
				// Persists across commands: once set, later commands without a new-number
				// placeholder reuse it.
				double number = randomNumb;
				
				for(String command : commands) {
					if(command.contains("%amount")) {
						// Parses "%amountX-Y%" and replaces it with a random integer in that range
						String[] pieces = command.split("%amount");
						// For "give %player% diamond %amount2-5%" the split gives pieces[1] =
						// "2-5%", so each later piece starts with one X-Y% spec.
						for(int d=1; d<pieces.length; d++) {
							boolean firstPart = true;
							StringBuilder min = new StringBuilder();
							StringBuilder max = new StringBuilder();
							
							// Digits before "-" go to min and digits after go to max, "%" ends the
							// spec, and other letters are dropped.
							for(String letter : pieces[d].split("")) {
								if(letter.equalsIgnoreCase("-")) {
									firstPart = false;
								} else {
									if(letter.equalsIgnoreCase("%")) {
										break;
									} else {
										if(Utils.isInt(letter)) {
											if(firstPart) {
												min.append(letter);
											} else max.append(letter);
										}
									}
								}
							}

							// If either bound is empty, parseInt throws, the message is printed
							// and the placeholder stays in the command.
							try {
								int minInt = Integer.parseInt(min.toString());
								int maxInt = Integer.parseInt(max.toString());
								int amount;
								
								// Equal bounds such as 3-3 become 3-4, so nextInt(1) gives exactly
								// 3; reversed bounds are swapped.
								if(maxInt - minInt == 0) {
									maxInt++;
								} else if (maxInt - minInt < 0) {
									int temp = minInt;
									minInt = maxInt;
									maxInt = temp;
								}
								// The upper bound is exclusive: 2-5 gives 2, 3 or 4.
								amount = ThreadLocalRandom.current().nextInt(maxInt - minInt) + minInt;
								// The text is matched with the min and max strings as they were
								// parsed, so a swapped spec like %amount5-2% is still found.
								command = command.replaceAll("%amount" + min + "-" + max + "%", amount + "");
							} catch(Exception e) {
								System.out.println("The %amountX-X% placeholder is improperly formatted. Please use %amountX-Y where X is the starting value and Y is the ending (X is LESS THAN Y)");
							}
							
						
						}
					}
					// A new number is drawn when the command asks for one or when none is held
					// yet.
					if(command.contains("%new_random_number%") || command.contains("{new_random_number}") || number == 0.0d) {
						double drawn = getRandomNumberMin();

						// The error is logged but the draw still goes on; the nextLong and
						// nextDouble calls then fail, or the draw is skipped, and the min is kept.
						if (getRandomNumberMax() < getRandomNumberMin()) {
							MonthlyCrate.Errors.add("A Reward which path is ''" + getPath() + "'' RandomNumberMin is bigger than RandomNumberMax, please fix this, otherwise randomNumber will always be RandomNumberMin.");
						}

						// Long draws include both ends, as 1-5 calls nextLong(1, 6); double draws
						// run up to max + 0.01.
						if (getRandomNumberMax() > 0 && getRandomNumberMax() != getRandomNumberMin()) {
							try {
								if (isRandomNumberDoubleValue()) {
									drawn = ThreadLocalRandom.current().nextDouble(getRandomNumberMin(), getRandomNumberMax() + 0.01);
								} else
									drawn = ThreadLocalRandom.current().nextLong((long) getRandomNumberMin(), (long) getRandomNumberMax() + 1L);
							} catch (Exception e) {
								// On failure drawn keeps the min value it started with.
								if (MonthlyCrate.debug) System.out.println("AMC: " + e.getStackTrace()[0].getLineNumber());
								if (MonthlyCrate.debug) System.out.println(e);
							}
						}

						number = drawn;
					}

					// A permission mapped to this reward path in the crate gates each command;
					// with no crate, or no mapping, commands always run.
					final String permission = (crate != null ? crate.getPathPermissions().get(rewardPath) : "");
					if(permission != null && !permission.isEmpty()) {
						if(pl.hasPermission(permission)) {
							// This branch substitutes only the player name and {random_number},
							// and when the player lacks the permission the command is skipped.
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									command
											.replace("%player_name%", pl.getName())
											.replace("%player%", pl.getName())
											.replaceAll("\\{player_name\\}", pl.getName())
											.replaceAll("\\{random_number\\}", isRandomNumberDoubleValue() ? Double.toString((randomNumb != 0 ? randomNumb : number)) : Long.toString((long) (((long) randomNumb != 0 ? randomNumb : number)))));
						}
					} else {
						// {random_number} prefers the caller's number; in long mode randomNumb is
						// cast first, so 0.4 counts as 0 and the drawn number is used.
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								command
										.replace("%player_name%", pl.getName())
										.replace("%player%", pl.getName())
										.replaceAll("\\{player_name\\}", pl.getName())
										.replaceAll("\\{new_random_number\\}", isRandomNumberDoubleValue() ? Double.toString(number) : Long.toString((long) number))
										.replaceAll("%new_random_number%", isRandomNumberDoubleValue() ? Double.toString(number) : Long.toString((long) number))
										.replaceAll("\\{random_number\\}", isRandomNumberDoubleValue() ? Double.toString((randomNumb != 0 ? randomNumb : number)) : Long.toString((long) (((long) randomNumb != 0 ? randomNumb : number)))));
					}
				}
			}
		}.runTask(MonthlyCrate.getInstance());
		
		// These messages go out immediately, before the scheduled commands run.
		if(crate != null) {
			List<String> messagesToPlayer = crate.getPathMessagesToPlayer().get(rewardPath);
			if(messagesToPlayer != null) {
				for(String ms : messagesToPlayer) {
					Common.tell(pl, ms.replace("%player_name%", pl.getName())
							.replace("%player%", pl.getName())
							.replaceAll("\\{player_name\\}", pl.getName()));
				}
			}
			
			List<String> broadcastMessagesToPlayer = crate.getPathBroadcastMessagesToPlayers().get(rewardPath);
			if(broadcastMessagesToPlayer != null) {
				for(Player pls : Bukkit.getOnlinePlayers()) {
					for(String ms : broadcastMessagesToPlayer) {
						Common.tell(pls, ms.replace("%player_name%", pl.getName())
								.replace("%player%", pl.getName())
								.replaceAll("\\{player_name\\}", pl.getName()));
					}
				}
			}
		}
		
		// Each linked reward gets 0, so it draws from its own range rather than reusing this one's
		// number.
		if(!getLinkedRewards().isEmpty()) getLinkedRewards().forEach(reward -> reward.giveReward(pl, crate, 0D));
	}

	@Override
	public int compareTo(final Reward reward) {
		// Chances are scaled by 10000 before the int cast: 0.25 against 0.1 gives 2500 - 1000 =
		// 1500; gaps under 0.0001 truncate to 0 and compare equal.
		return (int) (getChance() * 10000 - reward.getChance() * 10000);
	}

}
