<%-- process_view handles the posted form and redirects to the view; nothing is rendered here. --%>
