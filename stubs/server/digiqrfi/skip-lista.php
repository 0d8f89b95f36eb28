<?php
// Stand-in server: the skip log, newest first (?limit=N), or one entry with its receipt (?id=N).
require __DIR__ . '/../lib.php';

need_session();
$skip = array_reverse(load_state()['skip']);
if (isset($_GET['id'])) {
    foreach ($skip as $row) {
        if ((string)$row['id'] === $_GET['id']) reply(['row' => $row]);
    }
    reply(['row' => null]);
}
$rows = array_map(function ($row) {
    unset($row['suf_json']);
    return $row;
}, array_slice($skip, 0, (int)($_GET['limit'] ?? 40)));
reply(['rows' => $rows]);
