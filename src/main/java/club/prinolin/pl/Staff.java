/*
 * Main plugin class: on enable it stores itself as a static singleton, loads the config, builds
 * the shared message prefix, prints a banner and registers the three command executors. It then
 * checks the server's implementation package version and disables itself when the version is
 * unsupported. Otherwise it registers the event listener and schedules a one-off task 20 ticks
 * later that creates a PlayerManager record for each online player who lacks one. Commands reach
 * the plugin through get() and the static PREFIX.
 */
package club.prinolin.pl;

import club.prinolin.pl.commands.FreezeCMD;
import club.prinolin.pl.commands.StaffCMD;
import club.prinolin.pl.commands.StaffListCMD;
import club.prinolin.pl.data.PlayerManager;
import club.prinolin.pl.listener.CoreEvents;
import club.prinolin.pl.nms.VerNMS;
import club.prinolin.pl.nms.nms_110;
import club.prinolin.pl.nms.nms_113;
import club.prinolin.pl.nms.nms_114;
import club.prinolin.pl.nms.nms_17;
import club.prinolin.pl.nms.nms_18;
import club.prinolin.pl.nms.nms_19;
import club.prinolin.pl.utils.Tools;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Staff extends JavaPlugin {
	
	/**
	 * Set at the start of onEnable; get() returns null before that runs.
	 */
	private static Staff ins;
	/**
	 * Read once from the "prefix" config key and passed through Tools.get().Text; commands prepend
	 * it to their messages.
	 */
	public static String PREFIX;
	
	/**
	 * Assigned only by loadNMS, and only when the version string matches a branch there.
	 */
	private VerNMS nms;

	@Override
	public void onEnable() {
		ins = this;
		/* Configuración */
		getConfig();
		// copyDefaults makes keys missing from the saved config fall back to the bundled defaults,
		// and saveDefaultConfig writes the bundled config.yml only when no file exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		/* Prefix */
		PREFIX = Tools.get().Text(getConfig().getString("prefix"));
		/* Inicio */
		log("&7&m--------------------------------------");
		log("");
		log("&7Starting &bFreshStaff &7project");
		log("&7Version: &a" + getDescription().getVersion());
		log("&7Development by &bNorthwind");
		log("");
		log("&7&m--------------------------------------");
		/* Comandos */
		this.getCommand("staffmode").setExecutor(new StaffCMD());
		this.getCommand("stafflist").setExecutor(new StaffListCMD());
		this.getCommand("freeze").setExecutor(new FreezeCMD());
		/* NMS */
		loadNMS();
		// Returning here keeps a disabled plugin from registering listeners or scheduling the
		// startup task.
		if (!isEnabled()) {
			return;
		}
		/* Eventos */
		this.getServer().getPluginManager().registerEvents(new CoreEvents(), this);
		// Covers players already online when the plugin enables; the null check keeps existing
		// records from being replaced.
		new BukkitRunnable() {
			@Override
			public void run() {
				/* Task para jugadores en el onEnable. */
				for(Player p : Bukkit.getOnlinePlayers()) {
					if(PlayerManager.get().getPlayer(p.getUniqueId()) == null) {
						PlayerManager.get().createPlayer(p);
					}
				}
			}}.runTaskLater(this, 20L);
	}
	
	@Override
	public void onDisable() {
		log("&7&m--------------------------------------");
		log("");
		log("&7Disabling &bFreshStaff &7project");
		log("&7Version: &a" + getDescription().getVersion());
		log("&7Development by &bNorthwind");
		log("");
		log("&7&m--------------------------------------");
	}
	
	/* Detección de la versión NMS del servidor. */
	private void loadNMS() {
		// For a server class in package "org.bukkit.craftbukkit.v1_8_R3" this yields "v1_8_R3",
		// which passes the check below.
		String nms_version = getNMSVersion();
		if (nms_version.equalsIgnoreCase("v1_7_R4") || nms_version.equalsIgnoreCase("v1_8_R3")) {
			/* Versión compatible. */
			Bukkit.getConsoleSender().sendMessage("§aYour NMS is compatible!");
			Bukkit.getConsoleSender().sendMessage("§fNMS: §e" + nms_version);
		} else {
			Bukkit.getConsoleSender().sendMessage("§cYou are not running a compatible build of craftbukkit!");
			Bukkit.getConsoleSender().sendMessage("§cYour NMS version is: " + nms_version);
			// onEnable stops once this has disabled the plugin.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		// Each branch compares against a single version string, so at most one matches and nms is
		// assigned at most once.
		if(nms_version.equalsIgnoreCase("v1_7_R4")) {
			nms = new nms_17();
		}
		if(nms_version.equalsIgnoreCase("v1_8_R3")) {
			nms = new nms_18();
		}
		if(nms_version.equalsIgnoreCase("v1_9_R1")) {
			nms = new nms_19();
		}
		if(nms_version.equalsIgnoreCase("v1_10_R1")) {
			nms = new nms_110();
		}
		if(nms_version.equalsIgnoreCase("v1_13_R2")) {
			nms = new nms_113();
		}
		if(nms_version.equalsIgnoreCase("v1_14_R1")) {
			nms = new nms_114();
		}
	}

	public static String getNMSVersion() {
		// lastIndexOf returns -1 when the name has no dot, so the whole package name is returned.
		String packageName = Bukkit.getServer().getClass().getPackage().getName();
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}
	
	/**
	 * Non-null after a successful onEnable, since both accepted versions assign it.
	 */
	public VerNMS getNms() {
		return nms;
	}
	
	public static Staff get() {
		return ins;
	}
	
	/**
	 * Console output used for the enable and disable banners.
	 */
	public static void log(String msg) {
		Bukkit.getConsoleSender().sendMessage(Tools.get().Text(msg));
	}
	
}
