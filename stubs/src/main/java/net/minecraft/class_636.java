// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the client's item and entity actions, passed on to the server player.
package net.minecraft;

public class class_636 {
    /** stopUsingItem: the player stops using its item, and so does its server player (the release packet). */
    public void method_2897(class_1657 player) {
        player.method_6075();
        class_1657 server = serverPlayer(player);
        if (server != player) server.method_6075();
    }

    /** interactEntity: the server player interacts with the entity using that hand (the interact packet). */
    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        return serverPlayer(player).method_7287(entity, hand);
    }

    private static class_1657 serverPlayer(class_1657 player) {
        return player instanceof class_746 client ? client.standinServerPlayer() : player;
    }
}
