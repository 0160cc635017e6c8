// Stand-in for Forge's ClientPlayerNetworkEvent: the client player's login and logout.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    public ClientPlayerNetworkEvent(LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        /**
         * Only the player is passed here; Forge's LoggingIn also carries the game mode controller
         * and the connection.
         */
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
            super(player);
        }
    }
}
